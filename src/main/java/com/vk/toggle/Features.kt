/*
 * Maps each toggle the app asks about to the key string used in the server's list; FeatureManager
 * looks toggles up by these keys.
 */
package com.vk.toggle

/** The names of the server-driven feature toggles. */
object Features {
    /**
     * It is the key string, not the enum name, that must match the server's list. A constant whose
     * key does not match reads as off.
     */
    enum class Type(val key: String) {
        FEATURE_SEAMLESS_CACHE("seamless_cache"),
        FEATURE_FRESH_FEED("fresh_feed"),
        FEATURE_MUSIC_AUDIO_SERVICE("music_audio_service"),
        FEATURE_DEBUG_VIDEO_RENDERER("debug_video_renderer"),
        FEATURE_MUSIC_SUBS_PUSH("music_subs_push"),
        FEATURE_VKPAY_WIDGET("vkpay_widget"),
        FEATURE_SUPER_APP("super_app"),
        FEATURE_PRODUCT_ATTACH_BTN("product_attach_btn"),
        FEATURE_PODCASTS_PAGE("podcasts_page"),
        FEATURE_MUSIC_LIKE_IN_PLAYER("music_like_in_player"),
        FEATURE_NARRATIVE_SNIPPET_TYPE("narrative_snippet_type"),
        FEATURE_STORIES_SHOW_ALWAYS("stories_show_always")
    }
}
