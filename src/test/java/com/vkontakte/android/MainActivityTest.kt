package com.vkontakte.android

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.vk.api.ApiStandIn
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchShowsTheAppTitle() {
        val server = ApiStandIn.startForApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.main_toolbar)
        assertEquals(activity.getString(R.string.app_name), toolbar.title.toString())
        server.stop()
    }
}
