/*
 * Opens the messaging part's ContactsFragment through a Navigator with the caller's context, which
 * is all that start does.
 */
package com.vk.contacts

import android.content.Context
import com.vk.im.ui.fragments.ContactsFragment
import com.vk.navigation.Navigator

/**
 * The contacts sync screen, as a feed notice's "contacts_sync" button opens it: the messaging part's
 * contacts screen, which asks to read the device's contacts and syncs them (its own screen is in
 * no file of the tree).
 */
object ContactsSyncAcitvity {

    /** Opens the screen; [flags] are the caller's (none are read). */
    @JvmStatic
    fun start(context: Context, flags: Int) {
        // The fragment opens with no arguments.
        Navigator(ContactsFragment::class.java).open(context)
    }
}
