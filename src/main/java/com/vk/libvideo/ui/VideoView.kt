package com.vk.libvideo.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.text.Cue
import com.vk.core.utils.OrientationListener
import com.vk.dto.common.VideoFile
import com.vk.libvideo.R
import com.vk.libvideo.VideoFileController
import com.vk.libvideo.VideoTracker
import com.vk.libvideo.VideoUtils
import com.vk.libvideo.ad.AdBannerData
import com.vk.libvideo.ad.AdsDataProvider
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.autoplay.VideoUIEventListener
import com.vk.media.player.video.VideoResizer
import com.vk.media.player.video.view.PreviewImageView
import com.vk.media.player.video.view.VideoTextureView
import com.vk.navigation.ModalDialogCallback

/**
 * A full-screen video: the picture, its cover until it draws, and the controls over it (play and
 * pause, the position bar, buffering, the end and error states, subtitles). A tap shows or hides
 * the controls, which hide by themselves a few seconds after; an open sheet keeps them shown.
 * The screen that holds the view takes its overlays into its swipe layout.
 */
open class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), VideoUIEventListener, ModalDialogCallback,
    VideoFileController.VideoFileListener {

    val videoView = VideoTextureView(context)
    val videoCover = PreviewImageView(context)
    val scrimView = ScrimView(context)
    val playButton = TextView(context).apply {
        id = R.id.video_play_button
        setTextColor(Color.WHITE)
        textSize = 20f
        setOnClickListener { togglePlay() }
    }
    val progressView = ProgressBar(context).apply { visibility = GONE }
    val seekView = VideoSeekView(context)
    val endView = TextView(context).apply {
        setText(R.string.video_action_replay)
        setTextColor(Color.WHITE)
        visibility = GONE
        setOnClickListener { replay() }
    }
    val errorView = TextView(context).apply {
        setTextColor(Color.WHITE)
        visibility = GONE
    }
    val actionLinkView = FrameLayout(context).apply { visibility = GONE }
    val videoAdLayout = FrameLayout(context).apply { visibility = GONE }
    val fastSickView = VideoFastSeekView(context)
    val subtitleView = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }
    val restrictionView = FrameLayout(context)

    /** The ad's backdrop, when the screen has one. */
    var adBackground: View? = null

    var autoPlay: VideoAutoPlay? = null
        private set
    val videoFile: VideoFile?
        get() = autoPlay?.getVideoFile()
    var videoFileController: VideoFileController? = null
    var viewCallback: VideoViewCallback? = null

    /** What the header's, footer's and cover's buttons do: the screen's click listener through [dispatchClick]. */
    val buttonsListener = OnClickListener { dispatchClick(it) }

    /** How the picture fills the view. */
    open var videoScaleType = VideoResizer.VideoFitType.FIT

    /** The size of the video (0 until known). */
    val videoWidth: Int
        get() = videoFile?.width ?: 0
    val videoHeight: Int
        get() = videoFile?.height ?: 0
    private var bottomPanel: VideoBottomPanelView? = null
    private var toolbar: VideoToolbarView? = null
    private var bottomAds: VideoPlayerAdsPanel? = null
    private var adsProvider: AdsDataProvider? = null
    private var orientationListener: OrientationListener? = null
    private var fullscreenContext = false
    var useVideoCover = true
        set(use) {
            field = use
            videoCover.visibility = if (use) VISIBLE else GONE
        }
    private var uiVisible = true
    private var pausedBeforeMenu = false
    private var swipingNow = false
    private var openSheets = 0
    private val hideUi = Runnable { setUIVisibility(false) }

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(videoCover, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(restrictionView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(scrimView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(subtitleView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(fastSickView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(progressView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(playButton, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(endView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(actionLinkView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        addView(videoAdLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(seekView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
            bottomMargin = (96 * resources.displayMetrics.density).toInt()
        })
        seekView.setSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(bar: SeekBar) = cancelHideUi()

            override fun onStopTrackingTouch(bar: SeekBar) {
                autoPlay?.seekTo(bar.progress)
                hideUiDelayed()
            }
        })
    }


    fun setFullscreenContext(fullscreen: Boolean) {
        fullscreenContext = fullscreen
    }

    fun setBottomPanel(panel: VideoBottomPanelView) {
        bottomPanel = panel
    }

    fun setToolBar(toolbar: VideoToolbarView) {
        this.toolbar = toolbar
    }

    fun setOrientationListener(listener: OrientationListener) {
        orientationListener = listener
    }

    /** The ads of the video (shown in the bottom ads panel). */
    fun setShit(provider: AdsDataProvider?) {
        adsProvider = provider
    }

    fun setBottomAds(panel: VideoPlayerAdsPanel?) {
        bottomAds = panel
    }

    /** The way the view plays its video: full screen, in the full-screen player. */
    open fun getVideoConfig(): AutoPlayConfig =
        AutoPlayConfig(fullscreen = fullscreenContext, playerType = VideoTracker.PlayerType.FULLSCREEN)

    fun bindVideo(video: VideoFile) {
        autoPlay?.removeListener(this)
        val play = AutoPlayInstanceHolder.instance.obtainAutoPlay(video)
        autoPlay = play
        play.addListener(this)
        bottomPanel?.setVideo(video)
        resetSeek(video)
        seekView.setDuration(maxOf(play.getDuration(), 0))
        seekView.setProgress(play.getPosition())
        updatePlayButton()
    }

    /** Shows the video (its autoplay, the one of its key). */
    open fun bind(file: VideoFile) = bindVideo(file)

    fun isUiVisible(): Boolean = uiVisible

    /** Shows or hides the controls (the bars, the scrim, play and the position bar). */
    fun setUIVisibility(visible: Boolean) = onUiVisibilityChanged(visible)

    protected open fun onUiVisibilityChanged(visible: Boolean) {
        uiVisible = visible
        onScrimChanged(visible)
        val v = if (visible) VISIBLE else GONE
        listOf<View?>(toolbar, bottomPanel, scrimView, playButton, seekView).forEach { it?.visibility = v }
        if (endView.visibility == VISIBLE) playButton.visibility = GONE
        if (!visible) cancelHideUi()
        viewCallback?.onVisibilityChanged(visible)
    }

    fun handleTap() {
        notifyCallback()
        if (!canShowControls()) return
        setUIVisibility(!uiVisible)
        if (uiVisible) hideUiDelayed()
        viewCallback?.onTapped()
    }

    /** Hides the controls in a few seconds, unless a sheet is open, a drag runs or the video is paused. */
    fun hideUiDelayed() {
        cancelHideUi()
        if (openSheets == 0 && !swipingNow && autoPlay?.isPlaying() == true) {
            postDelayed(hideUi, HIDE_DELAY_MS)
        }
    }

    fun cancelHideUi() {
        removeCallbacks(hideUi)
    }

    fun setSwipingNow(swiping: Boolean) {
        swipingNow = swiping
    }

    /** The video was paused for a menu (the browser); it goes on when the screen is back. */
    fun setPausedBeforeMenu(paused: Boolean) {
        pausedBeforeMenu = paused
    }

    fun pause() {
        autoPlay?.pause()
        updatePlayButton()
    }

    fun resume(wasPlaying: Boolean) {
        if (wasPlaying || pausedBeforeMenu) {
            pausedBeforeMenu = false
            autoPlay?.play()
        }
        updatePlayButton()
    }

    fun updateConfiguration(config: Configuration) {
        videoFileController?.let { toolbar?.update(adsProvider, it, config.orientation == Configuration.ORIENTATION_LANDSCAPE) }
    }

    /** An action that no one before took: a quality the user picked in the quality menu (its row id). */
    fun handleAction(action: Int) {
        val levels = (videoFileController?.getActionIds() ?: emptyList<Int>()) + (autoPlay?.getPlayer()?.getQualities() ?: emptyList())
        levels.firstOrNull { VideoUtils.getQualityIconRes(it) == action }?.let { viewCallback?.setQuality(it) }
    }

    private fun togglePlay() {
        val play = autoPlay ?: return
        if (play.isPlaying()) play.pause() else play.play()
        updatePlayButton()
        hideUiDelayed()
    }

    private fun replay() {
        val play = autoPlay ?: return
        play.seekTo(0)
        play.play()
        setEndMenuVisible(false)
    }

    /** The list's own hooks: a list item overrides them. */
    protected open fun dispatchClick(view: View) {}

    protected open fun onScrimChanged(visible: Boolean) {}

    protected open fun onVideoPrepared() {}

    protected open fun onVideoStopped() {}

    protected open fun onVideoReleased() {}

    protected open fun disableResize(size: VideoResizer.VideoFitType): Boolean = false

    protected open fun handleAutoPlay(event: AutoPlay) = updatePlayButton()

    protected open fun resetSeek(file: VideoFile) {
        seekView.reset()
    }

    protected open fun canShowControls(): Boolean = true

    protected open fun setDecorViewVisibility(visible: Boolean) {}

    protected open fun notifyCallback() {}

    fun updateControls() = updatePlayButton()

    /** The replay offer at the end, in the place of the play button (which shows with the controls otherwise). */
    fun setEndMenuVisible(visible: Boolean) {
        endView.visibility = if (visible) VISIBLE else GONE
        playButton.visibility = if (uiVisible && !visible) VISIBLE else GONE
    }

    /** The end of the video: the replay offer. */
    fun showEnd() {
        setEndMenuVisible(true)
        setUIVisibility(true)
        updatePlayButton()
    }

    /** Plays [play] in this view (back from the full-screen player). */
    fun attachAutoPlay(play: AutoPlay) {
        val video = play as? VideoAutoPlay ?: return
        bindVideo(video.getVideoFile())
        video.attach("list", videoView, getVideoConfig())
        video.play()
    }

    fun isPlaying(): Boolean = autoPlay?.isPlaying() == true

    /** Forgets what the last video left on the view (its end, error and buffering states). */
    fun clearState() {
        cancelHideUi()
        endView.visibility = GONE
        errorView.visibility = GONE
        progressView.visibility = GONE
    }

    /** The controls laid out for a device held sideways, or upright. */
    fun setLandscape(landscape: Boolean) {
        seekView.applyMode(!landscape, false, false)
    }

    /** The whole view is on the screen. */
    fun isFullyVisible(): Boolean {
        val rect = android.graphics.Rect()
        return getGlobalVisibleRect(rect) && rect.width() == width && rect.height() == height
    }

    /** Shows the video's state anew (after a subscribe or a removal). */
    fun updateViews() {
        videoFile?.let { bind(it) }
    }

    private fun updatePlayButton() {
        playButton.setText(if (autoPlay?.isPlaying() == true) R.string.video_action_pause else R.string.video_action_play)
    }

    override fun onVideoChanged(video: VideoFile) {
        bottomPanel?.setVideo(video)
    }

    /** The screen that holds the view closes itself. */
    override fun dismiss() {}

    override fun onShown(dialogTag: String) {
        openSheets++
        cancelHideUi()
    }

    override fun onDismissed(dialogTag: String) {
        openSheets = maxOf(0, openSheets - 1)
        hideUiDelayed()
    }

    override fun onAutoPlayAttached(play: AutoPlay) = handleAutoPlay(play)

    override fun onAutoPlayBuffering(play: AutoPlay) {
        progressView.visibility = VISIBLE
    }

    override fun onAutoPlayReady(play: AutoPlay) {
        onVideoPrepared()
        progressView.visibility = GONE
        videoCover.visibility = GONE
        errorView.visibility = GONE
    }

    override fun onAdBannerLoaded(ad: AdBannerData) {}

    override fun onAdBannerTouched(bannerData: AdBannerData, dx: Float, dy: Float, clickedOnVideo: Boolean, duration: Int?) {}

    override fun onAutoPlayCompleted(play: AutoPlay) {}

    override fun onAutoPlayFinished(play: AutoPlay) {
        setEndMenuVisible(true)
        setUIVisibility(true)
        updatePlayButton()
    }

    override fun onAutoPlayMessage(play: AutoPlay, messageRes: Int, value: Int) {
        progressView.visibility = GONE
        errorView.setText(messageRes)
        errorView.visibility = VISIBLE
    }

    override fun onAutoPlayPaused(play: AutoPlay) {
        onVideoStopped()
        updatePlayButton()
        cancelHideUi()
    }

    override fun onAutoPlayProgress(play: AutoPlay, position: Int, duration: Int) {
        seekView.setDuration(duration)
        seekView.setProgress(position)
    }

    override fun onAutoPlayReleased(play: AutoPlay) {
        onVideoReleased()
        updatePlayButton()
    }

    override fun onAutoPlayResumed(play: AutoPlay) {
        setEndMenuVisible(false)
        updatePlayButton()
    }

    override fun onAutoPlaySeek(play: AutoPlay, position: Int, duration: Int) {
        seekView.setDuration(duration)
        seekView.setProgress(position)
    }

    override fun onAutoPlayStarted(play: AutoPlay) {
        setEndMenuVisible(false)
        updatePlayButton()
    }

    override fun onAutoPlayStateChanged(play: AutoPlay, state: Int) {}

    override fun onCues(cues: List<Cue>) {
        subtitleView.text = cues.joinToString("\n") { it.text ?: "" }
    }

    override fun onUiHidden() {}

    override fun onDetachedFromWindow() {
        cancelHideUi()
        super.onDetachedFromWindow()
    }

    /** The scrim under the controls; without its top part the list's header stays clear. */
    class ScrimView(context: Context) : View(context) {
        private val paint = android.graphics.Paint().apply { color = 0x4D000000 }
        private var drawTop = true

        fun setDrawTop(draw: Boolean) {
            drawTop = draw
            invalidate()
        }

        override fun onDraw(canvas: android.graphics.Canvas) {
            canvas.drawRect(0f, if (drawTop) 0f else height / 2f, width.toFloat(), height.toFloat(), paint)
        }
    }

    companion object {
        private const val HIDE_DELAY_MS = 3000L
    }
}
