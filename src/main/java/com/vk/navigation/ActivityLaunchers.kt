/*
 * Wraps a fragment or an activity as an ActivityLauncher by forwarding each call to the matching
 * platform method. With the fragment form, results of startActivityForResult come back to that
 * fragment's onActivityResult. getContext can return null while the fragment is not attached.
 */
package com.vk.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * ActivityLaunchers for a fragment or an activity.
 */
object ActivityLaunchers {

    @JvmStatic
    fun from(fragment: Fragment): ActivityLauncher = object : ActivityLauncher {
        override fun getContext(): Context? = fragment.context

        override fun startActivity(intent: Intent) = fragment.startActivity(intent)

        override fun startActivityForResult(intent: Intent, requestCode: Int) =
            fragment.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun from(activity: Activity): ActivityLauncher = object : ActivityLauncher {
        override fun getContext(): Context? = activity

        override fun startActivity(intent: Intent) = activity.startActivity(intent)

        override fun startActivityForResult(intent: Intent, requestCode: Int) =
            activity.startActivityForResult(intent, requestCode)
    }
}
