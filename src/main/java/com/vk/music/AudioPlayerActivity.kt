package com.vk.music

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.vk.music.fragment.AudioPlayerFragment
import com.vk.navigation.Navigator
import com.vtosters.lite.VKActivity

/**
 * The full-screen player's window: it shows the screen that its intent names
 * ([Navigator.KEY_FRAGMENT] with [Navigator.KEY_ARGS]), the player when the intent names none
 * (the "show player" action of the mini player and the notification).
 */
class AudioPlayerActivity : VKActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.audio_player_container }
        setContentView(container)
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(Navigator.KEY_FRAGMENT) ?: AudioPlayerFragment::class.java.name
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
            fragment.arguments = intent.getBundleExtra(Navigator.KEY_ARGS)
            supportFragmentManager.beginTransaction().add(R.id.audio_player_container, fragment).commitNow()
        }
    }

    /** The screen shown, null before onCreate. */
    val fragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.audio_player_container)

    /** Where the player's artwork lies in the window, as its [com.vk.music.view.PlayerContainer] last laid it out. */
    val artworkBounds = Rect()

    /** The player's container laid out [artworkView] (off screen, at negative bounds, when it hides it). */
    fun onLayout(artworkView: View) {
        artworkView.getGlobalVisibleRect(artworkBounds)
    }
}
