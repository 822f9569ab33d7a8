/*
 * Gives the system a service entry point and a static check of the device-wide automatic sync
 * switch; binding to the service yields a null binder.
 */
package com.vk.contacts

import android.app.Service
import android.content.ContentResolver
import android.content.Intent
import android.os.IBinder

/** The service of the system's contacts sync for the app's account. */
class ContactsSyncAdapterService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** Whether the system syncs accounts' data (the contacts among them) on its own. */
        @JvmStatic
        fun isSyncEnabled(): Boolean = ContentResolver.getMasterSyncAutomatically()
    }
}
