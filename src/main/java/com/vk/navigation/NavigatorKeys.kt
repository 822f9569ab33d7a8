/*
 * Collects string keys as compile-time constants in one companion object, so code that stores a
 * value under a key and code that later reads it can share one spelling.
 */
package com.vk.navigation

/**
 * The class is open but has no members of its own; every key lives in the companion, so callers
 * reach it as NavigatorKeys.NAME without creating an instance.
 */
open class NavigatorKeys {
    /**
     * Each const val is copied into the code that uses it when that code is compiled, so a changed
     * value takes effect only where callers are compiled again.
     */
    companion object {
        const val ATTACHES = "attaches"
        const val ITEM_ID = "item_id"
        const val PAYLOAD = "payload"
        const val IDS = "ids"
        const val ARTIST_ID = "artist_id"
        const val SELECTED_IDS = "selected_ids"
        const val ORDER = "order"
        const val OWNER_ID = "owner_id"
        const val CAN_REORDER = "can_reorder"
        const val POST_ID = "post_id"
        const val NEED_SYSTEM = "need_system"
        const val GROUP_ID = "group_id"
        const val USER_NAME_INS = "user_name_ins"
        const val PHOTOS = "photos"
        const val CAN_VIEW_USER_PHOTOS = "can_view_user_photos"
        const val POST = "post"
        const val KEY_URL = "key_url"
        const val TEXT = "text"
        const val HINT = "hint"
        const val QUERY = "query"
        /**
         * ATTACHMENTS and ATTACHES hold different values, so a value stored under one cannot be
         * read back under the other.
         */
        const val ATTACHMENTS = "attachments"
        /**
         * Values do not share one case style: this one, VISIT_SOURCE, MSG_VK_ID and
         * LIGHT_STATUS_BAR are camelCase, so a key must be used exactly as written, not rebuilt
         * from its constant name.
         */
        const val SELECTED_USERS = "selectedUsers"
        const val TYPE_ID = "type_id"
        const val IS_ADMIN = "is_admin"
        const val DIALOG_ID = "dialog_id"
        const val REFERRER = "referrer"
        const val ALBUM = "album"
        const val UID = "uid"
        const val VISIT_SOURCE = "visitSource"
        const val SOURCE = "source"
        const val MSG_VK_ID = "msgVkId"
        const val MSG_LIST_OPEN_MODE_ENCODED = "msgListOpenModeEncoded"
        const val HIGHLIGHT="highlight"
        const val REF="ref"
        const val SELECT="select"
        const val REF_SOURCE="ref_source"
        const val IGNORE_BLACKLISTED = "ignore_blacklisted"
        const val REF_SINGLE="ref_single"
        const val DISABLE_SPINNER="disable_spinner"
        const val ENTRY_POINT="entry_point"
        const val TITLE="title"
        const val APP_ENTRY_POINT="app_entry_point"
        const val TYPE="type"
        const val ACCESS_KEY="access_key"
        const val MULTISELECT="multiselect"
        const val DIALOG_EXT="dialog_ext"
        const val GLOBAL_SEARCH="global_search"
        const val CASPER_CHAT="casper_chat"
        /**
         * Every value in this object differs from all the others, for example ID, IDS, UID and
         * ITEM_ID. A new key should keep that, so two entries never collide.
         */
        const val ID="id"
        const val FWD_IDS="fwd_ids"
        const val CLOSE_ON_SELECT="close_on_select"
        const val ARGUMENTS= "arguments"
        const val INSTANT= "instant"
        const val COMMENT_ID="comment_id"
        const val TRACK_CODE= "track_code"
        const val FACTORY= "factory"
        const val ALLOW_EMPTY= "allow_empty"
        const val SECTION= "section"
        const val SELECT_VIDEO= "select_video"
        const val RECORD_VIDEO= "record_video"

        const val LOAD_LIKES="load_likes"
        const val FILE="file"

        const val STATE = "state"
        const val CATALOG_STATE = "catalog_state"

        const val FULLSCREEN = "fullscreen"
        const val ORIENTATION = "orientation"

        const val LIGHT_STATUS_BAR = "lightStatusBar"

        const val INLINE_BUTTON = "inline_button"
        /**
         * This value begins with INLINE_BUTTON's value but is a separate key, because lookups
         * compare whole strings.
         */
        const val INLINE_BUTTON_MSG_TEXT = "inline_button_msg_text"
    }
}
