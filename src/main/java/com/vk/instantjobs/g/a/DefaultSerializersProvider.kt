package com.vk.instantjobs.g.a

import androidx.annotation.AnyThread
import androidx.annotation.GuardedBy
import androidx.annotation.RestrictTo
import androidx.collection.ArrayMap
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import com.vk.instantjobs.exceptions.JobException

/**
 * Предоставляет [InstantJobSerializer], обеспечивая сериализацию и десериализацию инстансов [InstantJob]
 */
@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class DefaultSerializersProvider : SerializersProvider {

    /* Множество сериализаторов, ассоциированных с классами */
    @GuardedBy("this")
    private val serializersByClass = ArrayMap<Class<*>, InstantJobSerializer<*>>()

    /* Множество сериализаторов, ассоциированных с типами работ */
    @GuardedBy("this")
    private val serializersByType = ArrayMap<String, InstantJobSerializer<*>>()

    /**
     * Создает [InstantJob] так, как этого требует [InstantJobSerializer.deserialize]
     */
    override fun createJob(type: String, input: PersistedArgs) = getSerializerForType(type).deserialize(input)

    /**
     * Возвращает тип [job], получаемый в [createJob]
     */
    override fun getJobType(job: InstantJob) = getSerializerForJob(job).getJobType()

    /**
     * Перезаписывает аргументы [job], которые в дальнейшем могут быть получены с помощью [output]
     */
    override fun writeArgs(job: InstantJob, output: PersistedArgs) {
        val serializer = getSerializerForJob(job)
        // Only the lookup is synchronized. serialize() itself runs outside the lock.
        serializer.serialize(job, output)
    }

    /**
     * Возвращает [InstantJobSerializer] для класса [job]
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun getSerializerForJob(job: InstantJob): InstantJobSerializer<InstantJob> {
        // The lookup matches the exact runtime class, so an unregistered subclass of a registered
        // job still has no serializer.
        val type = job.javaClass
        val serializer: InstantJobSerializer<InstantJob> =
            serializersByClass[type] as? InstantJobSerializer<InstantJob>
                ?: throw JobException("No serializer for class: ${type.simpleName}")
        return serializer
    }

    /**
     * Возвращает [InstantJobSerializer], ассоциированный с [type]
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun getSerializerForType(type: String): InstantJobSerializer<InstantJob> {
        val serializer: InstantJobSerializer<InstantJob> =
            serializersByType[type] as? InstantJobSerializer<InstantJob>
                ?: throw JobException("No serializer for type: $type")
        return serializer
    }

    /**
     * Регистрирует [serializer] для класса [jobCls] и его типа работы
     */
    fun <T : InstantJob> register(jobCls: Class<T>, serializer: InstantJobSerializer<T>) {
        synchronized(this) {
            // Registering the same class or job type again replaces the earlier entry. If two
            // classes report one type, createJob uses the one registered last.
            serializersByClass[jobCls] = serializer
            serializersByType[serializer.getJobType()] = serializer
        }
    }

}
