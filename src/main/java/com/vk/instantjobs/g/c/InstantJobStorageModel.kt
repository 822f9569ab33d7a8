package com.vk.instantjobs.g.c

import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo

/**
 * Модель, которая хранит информаци о [InstantJob]
 *
 * @property[id] идентификатор
 * @property[time] время
 * @property[type] тип работы
 * @property[args] аргументы работы
 */
@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal data class InstantJobStorageModel(
    val id: Int,
    val time: Long,
    val type: String?,
    val args: String?
)
