/*
 * Hosts a fragment whose class name and argument bundle come from the launching intent, under the
 * companion's keys. It is added without a container or tag, and finishing skips the exit
 * animation.
 */
package com.vk.libvideo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

class VideoWrapperActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = Fragment.instantiate(this, intent.getStringExtra(VIdEO_WRAPPER_FRAGMENT_NAME))
        val args = intent.getBundleExtra(VIdEO_WRAPPER_FRAGMENT_ARGS)
        if (fragment != null) {
            fragment.arguments = args
        }

        // With no container view id, the fragment is attached without being placed in this
        // activity's layout.
        supportFragmentManager.beginTransaction()
            .add(fragment, null)
            .commit()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object {
        const val VIdEO_WRAPPER_FRAGMENT_NAME = "fragment_name"

        const val VIdEO_WRAPPER_FRAGMENT_ARGS = "fragment_args"

    }
}
