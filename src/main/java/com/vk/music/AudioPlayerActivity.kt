/*
 * Hosts one music screen per window: onCreate adds the fragment named in its intent, or the
 * player, to a plain container. Navigation from inside goes through its delegate, which starts
 * another instance of this activity instead of swapping fragments, so each screen stacks as a
 * window. It also passes activity results on to registered resulters and keeps the artwork's
 * on-screen bounds that the player's layout reports.
 */
package com.vk.music

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.vk.music.fragment.AudioPlayerFragment
import com.vk.navigation.ActivityResulter
import com.vk.navigation.NavigationDelegate
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.Navigator
import com.vk.navigation.ResulterProvider
import com.vtosters.lite.VKActivity

/**
 * The full-screen player's window: it shows the screen that its intent names
 * ([Navigator.KEY_FRAGMENT] with [Navigator.KEY_ARGS]), the player when the intent names none
 * (the "show player" action of the mini player and the notification).
 */
class AudioPlayerActivity : VKActivity(), ResulterProvider, NavigationDelegateProvider {

    /** A [Navigator] opened from this window shows its screen as [open] does: in a window of its own. */
    private val delegate = object : NavigationDelegate<AudioPlayerActivity>(this) {
        // Always returns true, claiming the open, and hands the class and args to a new window
        // through the same intent that open uses.
        override fun open(fragmentClass: Class<out Fragment>, args: Bundle) = true.also { startActivity(screenIntent(activity, fragmentClass, args)) }
        override fun getCurrentFragment() = fragment
    }

    override fun getNavigationDelegate(): NavigationDelegate<*> = delegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.audio_player_container }
        setContentView(container)
        // Runs only on a first creation; after recreation the fragment manager restores the
        // fragment into the container, which it finds again by its fixed id.
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(Navigator.KEY_FRAGMENT) ?: AudioPlayerFragment::class.java.name
            // The fragment factory builds the screen by class name, so the name must be that of a
            // Fragment class.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
            fragment.arguments = intent.getBundleExtra(Navigator.KEY_ARGS)
            // commitNow attaches the fragment before onCreate returns, so fragment and
            // getCurrentFragment find it immediately.
            supportFragmentManager.beginTransaction().add(R.id.audio_player_container, fragment).commitNow()
        }
    }

    /** The screens that hear the results of the activities started from this one (the music screens, DelegatingFragment). */
    private val resulters = ArrayList<ActivityResulter>()

    override fun addResulter(resulter: ActivityResulter) {
        resulters.add(resulter)
    }

    override fun removeResulter(resulter: ActivityResulter) {
        resulters.remove(resulter)
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Iterates a copy, so a resulter may remove itself, or add another, during its callback
        // without breaking the loop.
        resulters.toList().forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /** The screen shown, null before onCreate. */
    val fragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.audio_player_container)

    /** Where the player's artwork lies in the window, as its [com.vk.music.view.PlayerContainer] last laid it out. */
    val artworkBounds = Rect()

    /** The player's container laid out [artworkView] (off screen, at negative bounds, when it hides it). */
    fun onLayout(artworkView: View) {
        // Fills the one Rect in place, so holders of artworkBounds see each new layout without
        // reading the property again.
        artworkView.getGlobalVisibleRect(artworkBounds)
    }

    companion object {
        /** Opens [navigator]'s screen in the host's screen stack (MainActivity's; this window's opens a window of its own), else in a window of its own. */
        @JvmStatic
        fun open(context: Context, navigator: Navigator) {
            // A false from navigator.open is the only case in which this starts a new window.
            if (!navigator.open(context)) context.startActivity(screenIntent(context, navigator.fragmentClass, navigator.args))
        }

        private fun screenIntent(context: Context, fragmentClass: Class<out Fragment>, args: Bundle) = Intent(context, AudioPlayerActivity::class.java)
            .putExtra(Navigator.KEY_FRAGMENT, fragmentClass.name).putExtra(Navigator.KEY_ARGS, args)
    }
}
