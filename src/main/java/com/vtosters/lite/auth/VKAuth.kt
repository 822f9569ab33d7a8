package com.vtosters.lite.auth

import android.content.Context

/** The signed-in account, as the screens check it before an action that needs one. */
object VKAuth {

    /** Whether a user is signed in (the action may go on); sign-in itself is the start screen's. */
    @JvmStatic
    fun ensureAuthorized(@Suppress("UNUSED_PARAMETER") context: Context): Boolean = VKAccountManager.getCurrent().isLoggedIn()
}
