package com.vk.im.engine.models

/**
 * Значение сущности с флагом актуальности.
 *
 * @param value значение
 * @param expired флаг актуальности значения (**true** если устарело)
 */
open class EntityValue<V> @JvmOverloads constructor(
        open var value: V? = null,
        private var expired: Boolean = false) {

    /**
     * Resets to the same state as a default-constructed instance, so cleared and fresh values
     * compare equal.
     */
    fun clear() {
        expired = false
        value = null
    }

    /**
     * Позволяет сделать [EntityValue] точной копией [from] (включая ссылку на значение)
     */
    fun setFrom(from: EntityValue<V>) {
        expired = from.expired
        // Copies the reference, not the value itself, so both instances share one mutable object.
        value = from.value
    }

    /**
     * Устанавливает флаг актуальности
     */
    fun setExpired(expired: Boolean) {
        this.expired = expired
    }

    /**
     * Валидное Значение — такое, в котором не только есть значение,
     * но это значение ещё и не помечено устаревшим
     *
     * @return **true**, если значение валидно
     */
    fun isValid() = !isInvalid()

    fun isExpired() = expired

    fun isEmpty() = value == null

    /**
     * An empty value counts as invalid even when not expired, and an expired one is invalid even
     * when present.
     */
    fun isInvalid() = isEmpty() || expired

    fun hasValue() = !isEmpty()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class comparison, so a subclass instance never equals a base EntityValue with the
        // same contents.
        if (javaClass != other?.javaClass) return false

        other as EntityValue<*>

        if (expired != other.expired) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = expired.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EntityValue{isExpired=$expired, cached=$value}"
    }

    companion object {
        /**
         * Always creates a non-expired value.
         */
        fun <V> of(value: V?) = EntityValue(value)
    }
}
