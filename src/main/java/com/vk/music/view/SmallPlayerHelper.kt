/*
 * Wraps a caller's view in an inflated container that also holds a small player bar, and keeps the
 * bar's visibility and the container's bottom margin in step with a player model. inflatePlayer
 * must run first: it stores weak references to the bar, its layout and the inner container,
 * optionally registers with KeyboardController, and subscribes to the model. Model callbacks and
 * the suspend and resume callbacks all end in updateState, which either binds the stored state or
 * shows loading, then calls showLayout or hideLayout. Once any referenced view has been collected,
 * updateState posts unsubscribe to the main thread so the helper stops listening.
 */
package com.vk.music.view

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.core.vc.KeyboardController
import com.vk.extensions.updateMargins
import com.vk.music.R
import com.vk.music.common.Music
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener
import com.vk.music.player.PlayerMode
import com.vk.music.player.PlayerModel
import com.vk.music.player.TrackInfo
import java.lang.ref.WeakReference

class SmallPlayerHelper @JvmOverloads constructor(
    private val keyboardAware: Boolean = true
) : PlayerListener.EmptyPlayerListener(), KeyboardController.KeyboardListener {

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Weak references keep the helper from holding views alive; all three stay null until
     * inflatePlayer runs, and updateState needs all three.
     */
    private var playerRef: WeakReference<SmallPlayerView>? = null
    private var playerLayoutRef: WeakReference<View>? = null
    private var containerRef: WeakReference<View>? = null
    /**
     * Starts as IDLE, but unforced updates still return early until trackInfo is also set by
     * onPlayStateChanged.
     */
    private var playState: PlayState? = PlayState.IDLE
    private var trackInfo: TrackInfo? = null
    /**
     * While true, updateState hides the layout whatever the play state or mode.
     */
    private var suspended = false
    private var playerModel: PlayerModel = Music.Dependencies.playerModelFactory.createPlayerModel()

    @JvmOverloads
    fun inflatePlayer(parent: View, causeFitsSystemWindows: Boolean = false): View {
        // Inflated with a null root, so the returned view is detached and the caller must add it
        // to a hierarchy.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.music_small_player_container, null)
        if (keyboardAware) {
            KeyboardController.instance.addListener(this)
        }
        playerRef = WeakReference(view.findViewById(R.id.smallPlayer))
        playerLayoutRef = WeakReference(view.findViewById(R.id.player_layout))
        val parentInnerView = view.findViewById<View>(R.id.small_player_container)
        (parentInnerView as ViewGroup).addView(parent)
        parentInnerView.fitsSystemWindows = causeFitsSystemWindows
        containerRef = WeakReference(parentInnerView)
        // Subscribing comes after the references are stored, so any callback this triggers can
        // find the views.
        playerModel.addListenerAndNotify(this, true)
        return view
    }

    override fun onPlayStateChanged(state: PlayState, track: TrackInfo) {
        // Both values are stored before updateState so its unforced null check can pass.
        playState = state
        trackInfo = track
        updateState(false)
    }

    override fun onModeChanged(mode: PlayerMode) {
        // LOADING forces the loading path, which skips the null check; any other mode re-binds the
        // last stored state and track.
        updateState(mode == PlayerMode.LOADING)
    }

    override fun onTrackChanged(track: TrackInfo) {
        playerRef?.get()?.onTrackChanged(track)
    }

    override fun resume() {
        suspended = false
        updateState(false)
    }

    override fun onTrackPrepared(track: TrackInfo) {
        playerRef?.get()?.onTrackPrepared(track)
    }

    override fun onTitleChanged(title: String?) {
        // A title change can only hide the layout here, never show it.
        if (playerRef?.get()?.shouldHide() == true) {
            hideLayout()
        }
    }

    override fun suspend(heightDiff: Int) {
        suspended = true
        updateState(false)
    }

    fun unsubscribe() {
        playerModel.removeListener(this)
    }

    /**
     * Precedence is ((STOPPED or IDLE) and not forced) or suspended; for example mode LOADING with
     * playState STOPPED gives force true, so the layout is shown unless suspended.
     */
    private fun updateState(force: Boolean) {
        if (!force && (playState == null || trackInfo == null)) return
        val player = playerRef?.get()
        val playerLayout = playerLayoutRef?.get()
        val container = containerRef?.get()
        if (player != null && playerLayout != null && container != null) {
            if (force) {
                player.showLoading()
            } else {
                player.bind(playState, trackInfo)
            }
            if ((playState == PlayState.STOPPED || playState == PlayState.IDLE) && !force || suspended) {
                hideLayout()
            } else {
                showLayout()
            }
        } else {
            // The views are gone, so stop listening to the player
            mainHandler.post {
                unsubscribe()
            }
        }
    }

    private fun hideLayout() {
        val playerLayout = playerLayoutRef?.get()
        val container = containerRef?.get()
        if (playerLayout == null || container == null) return
        // The visibility check makes repeated hides cheap and resets the bottom margin to zero
        // only on an actual change.
        if (playerLayout.visibility != View.GONE) {
            playerLayout.visibility = View.GONE
            container.updateMargins(bottom = Screen.dp(0))
        }
    }

    private fun showLayout() {
        val playerLayout = playerLayoutRef?.get()
        val container = containerRef?.get()
        if (playerLayout == null || container == null) return
        // The margin is set from the dimension resource only when the layout actually turns
        // visible.
        if (playerLayout.visibility != View.VISIBLE) {
            playerLayout.visibility = View.VISIBLE
            container.updateMargins(
                bottom = container.context.resources.getDimensionPixelSize(R.dimen.music_player_bottom_margin)
            )
        }
    }


}
