package com.vk.bridges

/**
 * The signed-in account: its user id, name, avatar and API token.
 */
class AuthAccount(val uid: Int, val name: String, val photo: String, val accessToken: String?) {

    fun isLoggedIn() = accessToken != null

    /** How many videos of a list are made ready ahead; -1 (none set, as the sign-in stand-in has it): by the device. */
    fun getVideoPreloadCount(): Int = -1

    /** Seconds between the feed's checks for fresh entries (the server's account setting; ten minutes here). */
    fun newsfeedUpdatePeriod(): Int = 600

    /** Whether the user may post from a group they run (the stand-in's user runs none). */
    fun isSourceChangeAllowed() = false

    /** Whether the user may change a post's options (comments, ads, citation ...). */
    fun isSettingsChangeAllowed() = true

    private var hasOrders = false

    /** Whether the user has placed an order in a shop (the menu then shows the orders). */
    fun hasOrders() = hasOrders

    fun setHasOrders(hasOrders: Boolean) {
        this.hasOrders = hasOrders
    }

    /** Whether ads play between the account's tracks: the sign-in stand-in's account has none. */
    fun hasMusicAds() = false

    /** Whether the feed shows a post's latest comments under it: on for every account here. */
    fun hasInlineComments() = true

    /** Whether the separate Boom player can be used: it is not installed beside this build. */
    fun isBoomAvailable() = false

    /** Whether the account may play music (a signed-in account). */
    fun canUseMusic() = isLoggedIn()

    /** The feed's page sizes the server set for the account (null: none set, as the sign-in stand-in has it; the feed's own sizes then). */
    fun getPageSizeConfig(): NewsfeedPageSizeConfig? = null

    /** How many entries of the kept feed page are shown (null: none set, all of them). */
    fun getCacheConfig(): NewsfeedCacheConfig? = null

    /** Seconds the feed may be away before a fresh page is shown over the user's place in it (ten minutes here). */
    fun getNewsfeedReloadDelay(): Long = 600L

    class NewsfeedPageSizeConfig(private val pageSize: Int, private val refreshSize: Int, private val freshPageSize: Int, private val freshRefreshSize: Int) {
        fun getPageSize() = pageSize
        fun getRefreshSize() = refreshSize
        fun getFreshPageSize() = freshPageSize
        fun getFreshRefreshSize() = freshRefreshSize
    }

    class NewsfeedCacheConfig(private val limit: Int) {
        fun getLimit() = limit
    }
}
