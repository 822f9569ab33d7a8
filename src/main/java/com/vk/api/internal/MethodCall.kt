package com.vk.api.internal

/**
 * One API method call: the method's name and its arguments, sent by VKApiManager.execute.
 */
class MethodCall private constructor(builder: Builder) {
    val method: String = builder.method
    val args: Map<String, String> = LinkedHashMap(builder.args)
    val requireAuth: Boolean = builder.requireAuth
    val awaitNetwork: Boolean = builder.awaitNetwork
    val isInternal: Boolean = builder.isInternal
    /** Whether the call names the API version ("v") it is written for. */
    val sendApiVersion: Boolean = builder.sendApiVersion

    class Builder {
        internal var method: String = ""
        internal val args = LinkedHashMap<String, String>()
        internal var requireAuth = true
        internal var awaitNetwork = false
        internal var isInternal = false
        internal var sendApiVersion = true

        fun method(method: String) = apply { this.method = method }

        /** Booleans go as 1 or 0, other values as their text; a null value is left out. */
        fun args(key: String, value: Any?) = apply {
            when (value) {
                null -> args.remove(key)
                is Boolean -> args[key] = if (value) "1" else "0"
                else -> args[key] = value.toString()
            }
        }

        fun requireAuth(requireAuth: Boolean) = apply { this.requireAuth = requireAuth }

        fun awaitNetwork(awaitNetwork: Boolean) = apply { this.awaitNetwork = awaitNetwork }

        fun internal(isInternal: Boolean) = apply { this.isInternal = isInternal }

        fun apiVersion(send: Boolean) = apply { this.sendApiVersion = send }

        fun build(): MethodCall {
            require(method.isNotEmpty()) { "method is not set" }
            return MethodCall(this)
        }
    }
}
