/*
 * An open subclass of JobException whose four constructors each pass their message and cause
 * unchanged to the matching JobException constructor.
 */
package com.vk.instantjobs.exceptions

/**
 * Исключение работы, предназначенное для оборачивания других исключений [cause].
 */
open class JobCauseException : JobException {

    constructor() : super()

    constructor(message: String?) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable?) : super(cause)

    companion object {
        // Serialization version constant for this class, distinct from the value JobException
        // declares.
        const val serialVersionUID: Long = 5692224296729403215L
    }
}
