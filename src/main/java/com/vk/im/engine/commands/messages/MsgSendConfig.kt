package com.vk.im.engine.commands.messages

data class MsgSendConfig(
    val silent: Boolean = false, // send the message silently
    val deleteTtlMs: Long? = null, // time in milliseconds after which the message is deleted
    val expireTtlMs: Long? = null  // time in milliseconds after which the message expires
) {
    companion object {
        /**
         * One shared instance, which is fine because every field is an immutable val.
         */
        private val defaultConfig = MsgSendConfig()

        /**
         * Default [MsgSendConfig] instance
         */
        val default get() = defaultConfig
    }
}
