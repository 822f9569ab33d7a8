/*
 * Starts VideoWrapperActivity with an intent that names a Fragment class and carries an args
 * Bundle. It checks that the activity hosts exactly one fragment of that class with those
 * arguments. HeadlessFragment has no view, so only its creation by name and the handoff of its
 * arguments are tested.
 */
package com.vk.libvideo

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.vk.api.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoWrapperActivityTest {

    class HeadlessFragment : Fragment()

    @Test
    fun hostsTheFragmentNamedInTheIntent() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoWrapperActivity::class.java)
            .putExtra(VideoWrapperActivity.VIdEO_WRAPPER_FRAGMENT_NAME, HeadlessFragment::class.java.name)
            .putExtra(VideoWrapperActivity.VIdEO_WRAPPER_FRAGMENT_ARGS, Bundle().apply { putInt("video", 7) })
        // An activity's start brings the app to the front, which binds the engine's sync service.
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(VideoWrapperActivity::class.java, intent).setup().get()
        /**
         * single() fails unless the activity added exactly one fragment.
         */
        val fragment = activity.supportFragmentManager.fragments.single()
        assertEquals(HeadlessFragment::class.java, fragment.javaClass)
        assertEquals(7, fragment.requireArguments().getInt("video"))
    }
}
