package com.vk.toggle

/** The names of the server-driven feature toggles. */
object Features {
    enum class Type(val key: String) {
        FEATURE_MUSIC_AUDIO_SERVICE("music_audio_service"),
        FEATURE_VKPAY_WIDGET("vkpay_widget"),
        FEATURE_SUPER_APP("super_app")
    }
}
