package com.vk.instantjobs.exceptions

/**
 * Исключение работы, предназначенное для ошибок
 * возникших при обработке работы
 */
open class JobException : Exception {

    constructor() : super()

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable?) : super(cause)

    companion object {
        // A fixed id keeps the serialized form readable when the class changes.
        const val serialVersionUID: Long = 1541200550203920561L
    }
}
