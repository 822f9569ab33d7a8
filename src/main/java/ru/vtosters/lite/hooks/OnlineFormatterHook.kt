/*
 * Hands back the very array it receives, so callers keep their own unchanged users.
 */
package ru.vtosters.lite.hooks

import org.json.JSONArray

/**
 * The mod's hook on users' online status as users.get gives them, before they are parsed. It has
 * no settings here, so the users pass as the server gave them.
 */
object OnlineFormatterHook {

    @JvmStatic
    fun onlineHookList(users: JSONArray): JSONArray = users
}
