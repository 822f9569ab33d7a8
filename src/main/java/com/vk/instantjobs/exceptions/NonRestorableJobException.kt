package com.vk.instantjobs.exceptions

/**
 * Исключение показывающее, что давать работу повторно не надо
 */
open class NonRestorableJobException(
        message: String?,
        cause: Throwable?
) : JobException(message, cause) {
    companion object {
        /**
         * A fixed id keeps the serialized form readable when the class changes.
         */
        const val serialVersionUID: Long = 2295901105452790583L
    }
}
