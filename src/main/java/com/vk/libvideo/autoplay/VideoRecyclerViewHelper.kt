/*
 * Drives video autoplay for a RecyclerView list: it picks one item to play, binds its player to
 * that item's texture view and keeps a small window of neighbouring players preloaded. Scroll
 * events, child attachment, activity lifecycle and dialog stack changes all lead into
 * checkVisibility. That method reads the visible range, and updatePlayback asks the play strategy
 * for a candidate and stops, binds or plays players. refreshPlayback then gathers neighbours in
 * the scroll direction, cancels stale preloads and preloads the rest. The paused and hidden flags
 * gate this work; the playing autoplay lives in a holder shared by every helper, while
 * preloadedPlays belongs to this one.
 */
package com.vk.libvideo.autoplay

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.SparseArray
import android.view.View
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.bridges.AuthBridge
import com.vk.core.extensions.containsKey
import com.vk.core.extensions.keys
import com.vk.core.util.ThreadUtils
import com.vk.core.util.toActivity
import com.vk.extensions.isLayoutReversed
import com.vk.libvideo.VideoLogger
import com.vk.libvideo.VideoUI
import com.vk.libvideo.VideoUIFocusController
import com.vk.libvideo.VideoUIHolder
import com.vk.libvideo.autoplay.j.OnScreenPlayStrategy
import com.vk.libvideo.autoplay.j.ScreenCenterPlayStrategy
import com.vk.libvideo.autoplay.j.VisibilityCalculator
import com.vk.media.player.video.view.VideoTextureView
import com.vk.navigation.DialogStackChangeListener
import com.vk.navigation.NavigationDelegate
import com.vk.navigation.NavigationDelegateProvider
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.min

/**
 * Strategy, handler, visibility calculator and clock come in with defaults. Because paused starts
 * true, checkVisibility does nothing until onActivityResumed or onVisibilityChanged runs with the
 * helper active. extraOffset or isFullScreen raise the dialog-depth threshold by one.
 */
@MainThread
open class VideoRecyclerViewHelper(
    context: Context,
    provider: AutoPlayProvider,
    private val playStrategy: OnScreenPlayStrategy = ScreenCenterPlayStrategy(),
    private val authBridge: AuthBridge = AuthBridge.get(),
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val visibilityCalculator: VisibilityCalculator = VisibilityCalculator.INSTANCE,
    private val clock: UptimeClock = UptimeClock,
    paused: Boolean = true,
    extraOffset: Boolean = false,
    /** The videos start over at their end (else the list goes on, as the vertical feed does). */
    private val isLooped: Boolean = false,
    /** The list is itself in a full-screen dialog, one above the stack it was made under. */
    isFullScreen: Boolean = false
) : RecyclerView.OnScrollListener(), DialogStackChangeListener, VideoUIFocusController {
    /**
     * State here is shared by every helper instance in the process.
     */
    companion object {
        /**
         * Fraction of a video view that must be on screen. At or below it, a playing autoplay is
         * stopped when another is chosen; below it, the chosen one is only bound, not played.
         */
        private const val VISIBLE_THRESHOLD = 0.2f
        /**
         * Caps how many adapter positions one collectCandidates call walks, counting skipped
         * positions too, so a long run of non-video items ends the scan.
         */
        private const val MAX_SCAN_ITEMS = 20

        // Глобальный счётчик экземпляров. Используется для присвоения уникального id каждому хелперу.
        private var instanceCounter = 0

        /**
         * Общее для всех хелперов хранилище состояния текущего автоплея.
         */
        private val autoPlayHolder = AutoPlayInstanceHolder.instance
    }

    /**
     * Each construction takes the next counter value; the id only feeds tag, which is passed to
     * bind and returned by toString.
     */
    private val instanceId: Int = instanceCounter++
    private val tag = "videohelper_$instanceId"
    /**
     * A weak reference, so getProvider returns null once the provider is collected or onDestroy
     * clears it; most methods then return without doing anything.
     */
    private val providerRef = WeakReference(provider)
    /**
     * The activity lifecycle sets paused and the dialog stack sets hidden; isInactive combines the
     * two.
     */
    private var paused = paused
    private var hidden = false
    /**
     * The view last bound in startPlayback. pausePlayback pauses only an autoplay attached to it;
     * stopAndRelease and onDestroy set it to null.
     */
    private var currentSurface: VideoTextureView? = null
    private val attachListener = AttachStateListener()
    /**
     * Used for toActivity in init and for the activity manager lookup in computePreloadCount.
     */
    private val appContext = context

    /**
     * Количество элементов, которые хелпер предзагружает впереди.
     * Берётся из настройки авторизованного пользователя, а если она отрицательная — по уровню устройства:
     * 0 — для устройств с памятью ≤ 64 МиБ, 1 — для остальных.
     */
    private var preloadAhead = computePreloadCount()

    /**
     * Количество элементов, предзагружаемых позади.
     * По умолчанию 1 или [preloadAhead], если [preloadAhead] < 1.
     */
    private var preloadBehind: Int = min(1, preloadAhead)
    /**
     * Handed out by getEventListener; onDestroy removes it from the playing autoplay.
     */
    private val eventListener = HelperEventListener()
    /**
     * Kept so onDestroy can unregister the dialog stack listener.
     */
    private var navigationDelegate: NavigationDelegate<*>? = null

    /**
     * Глубина стека диалогов, выше которой хелпер считается перекрытым.
     */
    private var scrollTriggerPosition: Int = 0
    /**
     * Reused by cancelStale and releaseOthers. Keys are gathered first and removed after the loop,
     * because removing from a SparseArray while walking it by index would shift the remaining
     * entries.
     */
    private val keysToRemove = ArrayList<Int>()
    /**
     * Keyed by display index, so keys are mirrored in a reversed layout. Every entry put here is
     * also registered in the shared holder with addHelper and unregistered with removeHelper in
     * cancelPreload.
     */
    private val preloadedPlays = SparseArray<AutoPlay>()

    /** Переиспользуемый буфер кандидатов на предзагрузку. */
    private val candidatePlays = SparseArray<AutoPlay>()

    /** Позиция первого видимого элемента при предыдущем вызове [checkVisibility]. */
    private var lastFirstPosition: Int? = null

    /** Время последней проверки видимости по [clock]. */
    private var lastScrollTime = 0L

    /** Минимальный интервал между проверками видимости во время скролла. */
    private val scrollDebounceMs = 400L

    /**
     * Registers with the shared holder, then sets the threshold to the current dialog stack size
     * plus one for extraOffset or isFullScreen. Example: 2 dialogs open and isFullScreen true give
     * 3, and the helper counts as hidden when the stack exceeds 3.
     */
    init {
        autoPlayHolder.attach(this)
        (appContext.toActivity() as? NavigationDelegateProvider)?.getNavigationDelegate()?.let {
            this.navigationDelegate = it
            this.scrollTriggerPosition = it.getDialogStackSize() + if (extraOffset || isFullScreen) 1 else 0
            // Removing before adding keeps one registration if this listener was already added.
            it.removeDialogStackChangeListener(this)
            it.addDialogStackChangeListener(this)
        }
        log("init")
        // Does nothing if the provider has no RecyclerView yet; reattachListener can retry later.
        attachListenerIfChanged()
    }

    /**
     * Mirrors an adapter index when the layout is reversed. Example: 10 items, index 2 gives 7;
     * not reversed, 2 stays 2. With no adapter the count is 0, so index 2 gives -3.
     */
    private fun toDisplayIndex(index: Int): Int {
        return if (getRecyclerView()?.isLayoutReversed() == true) {
            val itemCount = getRecyclerView()?.adapter?.itemCount ?: 0
            itemCount - 1 - index
        } else {
            index
        }
    }

    /**
     * A null holder counts as position 0; a holder with no position passes NO_POSITION through to
     * toDisplayIndex.
     */
    private fun holderDisplayIndex(holder: RecyclerView.ViewHolder?): Int {
        return toDisplayIndex(holder?.adapterPosition ?: 0)
    }

    /**
     * Выбирает автоплей для воспроизведения среди видимых элементов.
     *
     * Останавливает текущий автоплей, если он виден меньше чем на [VISIBLE_THRESHOLD]
     * и стратегия выбрала другой. Выбранный автоплей запускается, если он виден
     * не меньше чем на [VISIBLE_THRESHOLD] и [shouldKeepPlaying] это разрешает,
     * иначе только привязывается к своей поверхности.
     *
     * @param position индекс первого видимого элемента
     * @param step количество видимых элементов
     * @return выбранный автоплей или null
     */
    private fun updatePlayback(position: Int, step: Int): AutoPlayNow? {
        ThreadUtils.checkMainThread()

        // Read before the strategy chooses, so the old selection can be compared with the new one.
        val playingNow = autoPlayHolder.getPlayingNow()

        // Если текущий автоплей почти не виден и выбран другой — остановить его.
        val old = playingNow?.autoPlay
        // With nothing playing, a null view goes to the calculator.
        val percent = visibilityCalculator.getVisibleFraction(playingNow?.videoView)
        val toPlay = playStrategy.selectAutoPlay(getProvider(), position, step)
        // Example: the current video shows at 0.15 and the strategy picks another, so it stops
        // here. At 0.3 it is kept by this check, but it is still stopped further down because the
        // selection differs.
        if (playingNow != null &&
            percent <= VISIBLE_THRESHOLD &&
            playingNow.autoPlay != toPlay?.autoPlay
        ) {
            log("pauseAndUnfocus ($old) is out of screen $percent.")
            stopAndRelease(playingNow.autoPlay)
        }
        // With no candidate or no view, returns null after any stop above; refreshPlayback then
        // gets no selected item to exclude.
        if (toPlay?.videoView == null) {
            return null
        }

        val toPlayDisplayIndex = holderDisplayIndex(toPlay.viewHolder)
        val newPercent = visibilityCalculator.getVisibleFraction(toPlay.videoView)
        val newOne: AutoPlay = toPlay.autoPlay
        val shouldContinue = shouldKeepPlaying(toPlay, old)
        // Обновляем запись о предзагрузке на позиции выбранного автоплея
        if (preloadedPlays.containsKey(toPlayDisplayIndex)) {
            preloadAt(newOne, toPlayDisplayIndex)
        }
        if (newPercent < VISIBLE_THRESHOLD && newOne != null) {
            stopAndRelease(newOne)
        }
        // A different previous autoplay is stopped whatever its visibility.
        if (newOne != old && old != null) {
            // Останавливаем предыдущий автоплей
            stopAndRelease(old)
        }
        // Below the threshold, the selection is only bound. Above it, it is also bound only if
        // shouldKeepPlaying refuses. Otherwise startPlaying binds and plays it. Example: 0.5
        // visible and not paused by the user gives playback.
        if (newPercent < VISIBLE_THRESHOLD) {
            startPlayback(toPlay)
        } else if (!shouldContinue) {
            startPlayback(toPlay)
        } else {
            startPlaying(toPlay)
        }
        // Returned to checkVisibility and passed on as next, which collectCandidates skips and
        // cancelStale keeps.
        return toPlay
    }

    private fun refreshPlayback(position: Int, step: Int, scrolledToBottom: Boolean, next: AutoPlayNow?) {
        ThreadUtils.checkMainThread()

        // The strategy turns the visible window and direction into the position the neighbour
        // scans start from.
        preloadCandidates(playStrategy.getPreloadPosition(position, step, scrolledToBottom), scrolledToBottom, next)
    }

    /**
     * Собирает кандидатов на предзагрузку вокруг [position] в [candidatePlays], отменяет
     * устаревшие предзагрузки и предзагружает оставшихся кандидатов.
     */
    private fun preloadCandidates(position: Int, scrolledToBottom: Boolean, next: AutoPlayNow?) {
        // Without a provider, the preloaded set stays as it is.
        val provider = getProvider() ?: return
        candidatePlays.clear()

        // The scan in the travel direction takes preloadAhead items and the opposite scan takes
        // preloadBehind. Both start at the same position, so an eligible item at the start is
        // found by both scans under one key, and the second put overwrites the first.
        if (scrolledToBottom) {
            collectCandidates(provider, next, position, false, candidatePlays, preloadBehind)
            collectCandidates(provider, next, position, true, candidatePlays, preloadAhead)
        } else {
            collectCandidates(provider, next, position, true, candidatePlays, preloadBehind)
            collectCandidates(provider, next, position, false, candidatePlays, preloadAhead)
        }

        log("preloaded=${preloadedPlays.keys()}, candidates=${candidatePlays.keys()}, now=${holderDisplayIndex(autoPlayHolder.getPlayingNow()?.viewHolder)}")
        // Stale entries are paused and dropped before new preloads begin.
        cancelStale(preloadedPlays, candidatePlays, next)
        // Preloads go in ascending key order when scrolling down and descending otherwise.
        preloadInOrder(candidatePlays, scrolledToBottom)
        log("result=${preloadedPlays.keys()}")
    }

    /**
     * Собирает до [targetDirection] автоплеев, начиная с [fromIndex] в направлении [stepDirection],
     * просматривая не больше [MAX_SCAN_ITEMS] элементов. Ключи в [out] — индексы с учётом
     * обратного порядка списка.
     */
    private fun collectCandidates(
        provider: AutoPlayProvider,
        next: AutoPlayNow?,
        fromIndex: Int,
        stepDirection: Boolean,
        out: SparseArray<AutoPlay>,
        targetDirection: Int
    ) {
        val size = provider.getItemCount()
        var collected = 0
        var index = fromIndex
        // Stops at a list bound, after targetDirection hits, or after MAX_SCAN_ITEMS positions.
        // Example: target 1 from 5 going up, with 5 and 6 not playable and 7 playable: 7 is
        // collected on the third step. A target of 0 collects nothing.
        for (i in 0 until MAX_SCAN_ITEMS) {
            if (index < 0 || index >= size || collected >= targetDirection) break
            val play = provider.getAutoPlay(index)
            // The item updatePlayback chose is skipped because it is handled there; items that
            // cannot autoplay are skipped too.
            if (play != null && play.canAutoPlay() && play != next?.autoPlay) {
                // The holder is looked up at the index shifted by the provider's visible position.
                // Its UI's config is used, else the selected item's config; if both are null, no
                // config is applied.
                val surface = getRecyclerView()
                    ?.findViewHolderForAdapterPosition(index - provider.getVisiblePosition())
                    ?.let { it as? VideoUIHolder.VideoViewHolder }
                    ?.getVideoUI()
                val config = surface?.getVideoConfig() ?: next?.config
                config?.let { play.applyConfig(it) }
                play.setAutoPlayKey(provider.getAutoPlayKey(index))
                collected++
                out.put(toDisplayIndex(index), play)
            }
            index += if (stepDirection) 1 else -1
        }
    }

    /**
     * Отменяет предзагрузку автоплеев, которых нет среди [candidates] под тем же ключом,
     * кроме текущего.
     */
    private fun cancelStale(
        preloaded: SparseArray<AutoPlay>,
        candidates: SparseArray<AutoPlay>,
        now: AutoPlayNow?
    ) {
        keysToRemove.clear()
        for (i in 0 until preloaded.size()) {
            val play = preloaded.valueAt(i)
            val key = preloaded.keyAt(i)

            // The selected autoplay is never cancelled, even when it is not a candidate.
            if (play == now?.autoPlay) continue

            val candidate = candidates.get(key)
            // Compared by identity. If an adapter change puts a different autoplay under key 3,
            // the old one is cancelled and the new one is preloaded afterwards.
            if (candidate != null && candidate === play) continue

            keysToRemove.add(key)
        }
        keysToRemove.forEach { cancelPreload(preloaded, it) }
    }

    /**
     * Pauses the autoplay, unregisters it from the shared holder and drops the entry; a missing
     * key does nothing.
     */
    private fun cancelPreload(preloaded: SparseArray<AutoPlay>, key: Int) {
        val play = preloaded.get(key)
        if (play != null) {
            play.pause()
            autoPlayHolder.removeHelper(this, play)
            preloaded.remove(key)
            log("Video cancel at $key : $play")
        }
    }

    /**
     * Предзагружает кандидатов в порядке, зависящем от [stepDirection].
     */
    private fun preloadInOrder(candidates: SparseArray<AutoPlay>, stepDirection: Boolean) {
        val keys = candidates.keys().toMutableList()
        if (stepDirection) keys.sort() else keys.sortDescending()
        for (key in keys) {
            val play = candidates.get(key) ?: continue
            preloadAt(play, key)
        }
    }

    /**
     * Always records and registers the autoplay. It calls preload only when the autoplay is not
     * yet preloaded, not playing, able to autoplay and allowed by settings, so a repeat call just
     * re-registers.
     */
    private fun preloadAt(play: AutoPlay, key: Int) {
        preloadedPlays.put(key, play)
        autoPlayHolder.addHelper(this, play)
        if (!play.isPreloaded() &&
            !play.isPlaying() &&
            play.canAutoPlay() &&
            play.isAllowedBySettings()
        ) {
            play.preload(true)
            log("Video preload at $key : $play")
        }
    }

    private fun log(msg: String) {
        VideoLogger.log(msg)
    }

    /**
     * Решает, запускать ли воспроизведение [toPlay] или только привязать его к поверхности.
     */
    private fun shouldKeepPlaying(toPlay: AutoPlayNow, playingNow: AutoPlay?): Boolean {
        // Not paused by the user means play. Once paused by the user, the same autoplay as the old
        // one gets false; any other follows its config's shouldForcePlay, so config must be
        // non-null there. Example: the user paused B and scrolls back to it while A plays, so B
        // plays only if its config forces it.
        if (!toPlay.autoPlay.isPausedByUser()) return true
        if (toPlay.autoPlay === playingNow) {
            return !toPlay.autoPlay.isPausedByUser()
        }
        return toPlay.autoPlay.isPausedByUser() && toPlay.config!!.shouldForcePlay()
    }

    /**
     * Фокусирует view [item] и привязывает его автоплей к [VideoTextureView] из холдера.
     */
    private fun startPlayback(item: AutoPlayNow) {
        // Focuses the UI, then calls onFocus and onPlayStopped, and only then binds. The item must
        // carry a non-null view and config; updatePlayback checks the view before calling.
        val view = item.videoView
        val play = item.autoPlay
        val config = item.config

        val holder = item.videoViewHolder
        setFocusedVideo(holder?.getVideoUI())
        onFocus(play)
        onPlayStopped(play)
        currentSurface = view
        if (view != null) {
            play.bind(tag, view, item.viewHolder, config!!)
        } else {
            throw NullPointerException()
        }
    }

    /**
     * Guesses the scroll direction from the previous first visible position. Not reversed: 4 then
     * 6 is true, and 4 then 4 is true as well; with no previous value any non-negative position
     * gives true. Reversed: the position must be greater, and with no previous value the answer is
     * false. Without a RecyclerView it is false.
     */
    private fun isOutsideWindow(position: Int): Boolean {
        val isReversed = getRecyclerView()?.isLayoutReversed()
        return if (isReversed != null) {
            if (!isReversed) {
                position >= (lastFirstPosition ?: 0)
            } else {
                position > (lastFirstPosition ?: Int.MAX_VALUE)
            }
        } else {
            false
        }
    }

    /**
     * Cancels every preloaded entry except the given instance, compared by identity; a null
     * argument cancels all.
     */
    private fun releaseOthers(except: AutoPlay?) {
        keysToRemove.clear()
        for (i in 0 until preloadedPlays.size()) {
            val p = preloadedPlays.valueAt(i)
            if (p != null && p !== except) {
                keysToRemove.add(preloadedPlays.keyAt(i))
            }
        }
        keysToRemove.forEach { cancelPreload(preloadedPlays, it) }
    }

    @MainThread
    private fun findItemToPlay(old: AutoPlay?): AutoPlayNow? {
        val layoutManager = getLayoutManager()
        return if (layoutManager != null && old != null) {
            val position = layoutManager.findFirstVisibleItemPosition()
            val lvp = layoutManager.findLastVisibleItemPosition()
            log("findItemToPlay position=$position lvp=$lvp old=$old")
            for (i in position..lvp) {
                val oldAutoPlay = getProvider()?.getAutoPlay(i)
                log("findItemToPlay position=$i autoPlay=$oldAutoPlay")
                if (oldAutoPlay == old) {
                    val vh = getRecyclerView()?.findViewHolderForAdapterPosition(i)
                    val v = (vh as? VideoUIHolder.VideoViewHolder)?.getVideoUI()
                    if (v == null) continue

                    val currentSurface = v.getVideoView()
                    val currentConfig = v.getVideoConfig()
                    val percent = visibilityCalculator.getVisibleFraction(currentSurface)
                    log(
                        "findItemToPlay position=$i autoPlay == old" +
                                " surface=$currentSurface" +
                                " config=$currentConfig" +
                                " percent=$percent" +
                                " vh=$vh" +
                                " autoPlay.isRenderedOn(surface)=${
                                    oldAutoPlay!!.isAttachedTo(currentSurface)
                                }"
                    )
                    if (vh != null &&
                        currentSurface != null &&
                        currentConfig != null
                    ) {
                        return AutoPlayNow(oldAutoPlay, currentConfig, currentSurface, vh)
                    }
                }
            }
            null
        } else null
    }

    /**
     * The hook runs before pause. The autoplay stays in preloadedPlays; only the surface link is
     * cleared.
     */
    private fun stopAndRelease(autoPlay: AutoPlay) {
        onPlayDetached(autoPlay)
        autoPlay.pause()
        currentSurface = null
    }

    /**
     * Количество элементов для предзагрузки по устройству и настройке авторизованного пользователя.
     */
    private fun computePreloadCount(): Int {
        // A non-negative user setting wins. Otherwise memoryClass decides: 64 MB gives 0 and 128
        // MB gives 1.
        val preloadCount = authBridge.getUserSettings().getVideoPreloadCount()
        return if (preloadCount >= 0) {
            preloadCount
        } else {
            val activityManager =
                appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (activityManager.memoryClass > 64) 1 else 0
        }
    }

    /**
     * Moves the child listener to the provider's current RecyclerView when none is tracked or it
     * changed. If the provider has none, the old attachment stays.
     */
    private fun attachListenerIfChanged() {
        if (!attachListener.hasAttachedRecyclerView() ||
            attachListener.getAttachedRecyclerView() != getRecyclerView()
        ) {
            getRecyclerView()?.let {
                attachListener.getAttachedRecyclerView()
                    ?.removeOnChildAttachStateChangeListener(attachListener)
                it.addOnChildAttachStateChangeListener(attachListener)
                attachListener.setAttachedRecyclerView(it)
            }
        }
    }

    private fun getProvider(): AutoPlayProvider? {
        return providerRef.get()
    }

    private fun isInactive(): Boolean {
        return paused || hidden
    }

    /**
     * Resumes only if the activity is not paused as well.
     */
    private fun onOverlayHidden() {
        log("onOverlayHidden ${getPlayingNow()}, isHidden=$hidden, isPaused=$paused")
        hidden = false
        if (!paused) {
            onResume()
        }
    }

    /**
     * Pauses only if the activity is still running, since onActivityPaused already paused it
     * otherwise.
     */
    private fun onOverlayShown() {
        log("onOverlayShown ${getPlayingNow()}, isHidden=$hidden, isPaused=$paused")
        hidden = true
        if (!paused) {
            pausePlayback()
        }
    }

    private fun pausePlayback() {
        log("onPause ${getPlayingNow()}, isHidden=$hidden, isPaused=$paused")

        // Background playback is left running, as is an autoplay not attached to this helper's
        // surface.
        if (getPlayingNow()?.isBackgroundPlayback() == false && getPlayingNow()?.isAttachedTo(currentSurface) == true) {
            log("onPause DO ${getPlayingNow()}, isHidden=$hidden, isPaused=$paused")
            getPlayingNow()?.pause()
        }

        setFocusedVideo(null)

        // Освобождаем предзагруженные плейеры, кроме текущего
        releaseOthers(except = getPlayingNow())
    }

    /**
     * Returns early when inactive, when there is no LinearLayoutManager, or when nothing is
     * visible.
     */
    private fun checkVisibility() {
        if (isInactive()) return
        val layoutManager = getLayoutManager() ?: return

        // Нет видимых элементов
        val scrollPosition = layoutManager.findFirstVisibleItemPosition()
        if (scrollPosition == RecyclerView.NO_POSITION) {
            return
        }

        // step: количество видимых элементов, но не меньше 1
        val lvp = layoutManager.findLastVisibleItemPosition()
        // Example: first 3 and last 5 give 2; first equal to last gives 1.
        val step = if (scrollPosition == lvp) 1 else abs(scrollPosition - lvp)

        val toPlayElement = updatePlayback(scrollPosition, step)

        // Определяем направление скролла по сравнению с предыдущим вызовом.
        // Вычисляем до обновления lastFirstPosition и lastScrollTime.
        val scrolledToBottom = isOutsideWindow(scrollPosition)

        refreshPlayback(scrollPosition, step, scrolledToBottom, toPlayElement)

        // Updated after the direction check, so the next call compares against this one; the time
        // also feeds the onScrolled debounce.
        lastFirstPosition = scrollPosition
        lastScrollTime = clock.currentMillis()
    }

    /**
     * Сообщает всем видимым видео-view об отсоединении.
     */
    private fun unfocusVisibleItems() {
        // Called only from onDestroy, and it needs the provider, so it runs before providerRef is
        // cleared. Multi-video holders are handled too.
        val layoutManager = getLayoutManager() ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first <= last) {
            for (i in first..last) {
                val vh = getRecyclerView()?.findViewHolderForAdapterPosition(i)
                if (vh is VideoUIHolder) {
                    if (vh is VideoUIHolder.VideoViewHolder) {
                        vh.getVideoUI()?.onViewDetached(vh.itemView)
                    } else if (vh is VideoUIHolder.MultiVideoViewHolder<*>) {
                        vh.getVideoUIs()?.forEach { it.onViewDetached(vh.itemView) }
                    }
                }
            }
        }
    }

    /**
     * Устанавливает фокус на [ui] и снимает его со всех остальных видимых видео-view.
     */
    override fun setFocusedVideo(ui: VideoUI?) {
        // Identity decides focus, so null unfocuses every visible UI. Bound holders off screen are
        // left untouched.
        val layoutManager = getLayoutManager() ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first <= last) {
            for (i in first..last) {
                val vh = getRecyclerView()?.findViewHolderForAdapterPosition(i)
                if (vh is VideoUIHolder) {
                    if (vh is VideoUIHolder.VideoViewHolder) {
                        vh.getVideoUI()?.let { it.setVideoFocused(it === ui) }
                    } else if (vh is VideoUIHolder.MultiVideoViewHolder<*>) {
                        vh.getVideoUIs()?.forEach { it.setVideoFocused(it === ui) }
                    }
                }
            }
        }
    }

    /**
     * Продолжает воспроизведение, если [item] — текущий автоплей и он готов.
     */
    protected open fun resumeIfCurrent(item: AutoPlay) {
        // Only the shared current selection can restart, and only once ready.
        autoPlayHolder.getPlayingNow()?.let {
            if (it.autoPlay === item && item.isReady()) {
                startPlaying(it)
            }
        }
    }

    /**
     * Pauses on any error message.
     */
    protected fun onPlayError(play: AutoPlay, @StringRes type: Int, code: Int) {
        log("onError on $play")
        play.pause()
    }

    /** [play] is the list's focused video now, before it is bound to its item's view. */
    protected open fun onFocus(play: AutoPlay) {}
    /**
     * The hooks here are no-ops by default; subclasses override them. onPlayFinished,
     * onPlayCancelled and onPlayEvent are reached only through HelperEventListener while the
     * helper is active.
     */
    protected open fun onPlayFinished(play: AutoPlay) {}
    protected open fun onPlayEvent(play: AutoPlay, type: Int, seek: Int) {}
    protected open fun onPlayCancelled(play: AutoPlay) {}
    open fun onPlayStopped(play: AutoPlay?) {}
    open fun onPlayDetached(play: AutoPlay) {}
    fun getEventListener(): VideoUIEventListener = eventListener
    fun getPlayingNow(): AutoPlay? = autoPlayHolder.getPlayingNow()?.autoPlay

    /**
     * @param preload сколько элементов предзагружать впереди.
     * @param preloadBehind сколько элементов предзагружать позади.
     *  0 - вообще не предзагружать.
     *  1 - один
     *  ...
     * null = оставить текущее значение
     * negative = по умолчанию
     */
    fun setPreloadCount(preload: Int? = null, preloadBehind: Int? = null) {
        // New counts take effect on the next checkVisibility, where cancelStale drops preloads
        // that fall outside them. Example: (2, -1) gives 2 ahead and min(1, 2) = 1 behind; (-1,
        // null) recomputes ahead and leaves behind as it was.
        this.preloadAhead = when {
            preload == null -> this.preloadAhead
            preload >= 0 -> preload
            else -> computePreloadCount()
        }
        this.preloadBehind = when {
            preloadBehind == null -> this.preloadBehind
            preloadBehind >= 0 -> preloadBehind
            else -> min(1, this.preloadAhead)
        }
    }

    // Хелпер перекрыт, если открыто больше диалогов, чем [scrollTriggerPosition]
    override fun onDialogStackChanged(count: Int) {
        // Example: threshold 1, a stack of 2 hides the helper and a stack back at 1 shows it. A
        // count that keeps the same state is ignored.
        val hiddenNow = count > scrollTriggerPosition
        if (hiddenNow == hidden) {
            return
        }
        if (hiddenNow) {
            onOverlayShown()
        } else {
            onOverlayHidden()
        }
    }

    // region Lifecycle

    open fun onActivityPaused() {
        // If already hidden, playback was paused when the overlay appeared.
        log("onActivityPaused ${getPlayingNow()}, isHidden=$hidden, isPaused=$paused")
        paused = true
        if (!hidden) {
            pausePlayback()
        }
    }

    open fun onActivityResumed() {
        log("onActivityResumed ${getPlayingNow()}, isHidden=$hidden, isPaused=$paused")
        paused = false
        if (!hidden) {
            onResume()
        }
    }

    /**
     * Listeners are removed first so no callbacks arrive during teardown. The current autoplay is
     * released from listening but not paused here. detach from the shared holder comes last.
     */
    fun onDestroy() {
        log("onDestroy ${getPlayingNow()}, isHidden=${isInactive()}")
        navigationDelegate?.removeDialogStackChangeListener(this)
        getProvider()?.getRecyclerView()
            ?.removeOnChildAttachStateChangeListener(attachListener)
        navigationDelegate = null
        currentSurface = null
        releaseOthers(except = getPlayingNow())
        getPlayingNow()?.removeListener(eventListener)
        unfocusVisibleItems()
        providerRef.clear()
        autoPlayHolder.detach(this)
    }

    fun onResume() {
        log("onResume playingNow=${getPlayingNow()}")
        // Posted, so it runs after pending layout. If the current autoplay is still on screen, can
        // autoplay and was not paused by the user, it is re-registered and played directly;
        // otherwise a full visibility check runs.
        handler.post {
            val toResume = findItemToPlay(getPlayingNow())
            if (toResume != null && toResume.autoPlay.canAutoPlay() && !toResume.autoPlay.isPausedByUser()) {
                preloadAt(
                    toResume.autoPlay,
                    holderDisplayIndex(toResume.viewHolder)
                )
                log("onResume toResume=$toResume")
                startPlaying(toResume)
            } else {
                log("onResume no toResume")
                checkVisibility()
            }
        }
    }

    /**
     * Пересчитывает воспроизведение для текущего состояния списка.
     */
    fun onVisibilityChanged() {
        // While inactive, only the preloads are trimmed.
        if (isInactive()) {
            // Освобождаем предзагруженные плейеры, кроме текущего
            releaseOthers(getPlayingNow())
        } else {
            checkVisibility()
        }
    }

    /**
     * Перепривязывает [attachListener], если у провайдера сменился [RecyclerView].
     */
    fun reattachListener() {
        attachListenerIfChanged()
    }

    // endregion

    open fun startPlaying(item: AutoPlayNow) {
        // Binding always happens; playback starts only if settings allow it and the autoplay can
        // play. Looping is set before play.
        startPlayback(item)
        val play = item.autoPlay
        play.setAutoReplay(isLooped)
        if (play.isAllowedBySettings() && play.canAutoPlay()) {
            log("play $play when allowed by settings")
            play.prepareToPlay()
            play.play()
        }
    }

    /**
     * Other layout managers give null, which turns the visibility methods into no-ops.
     */
    protected fun getLayoutManager(): LinearLayoutManager? {
        return getRecyclerView()?.layoutManager as? LinearLayoutManager
    }

    protected fun getRecyclerView(): RecyclerView? {
        return getProvider()?.getRecyclerView()
    }

    // region RecyclerView.OnScrollListener

    /**
     * [scrollState] idle(0), dragging(1) or settling(2)
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
        // Idle and dragging both trigger a check; settling is left to the debounced onScrolled.
        if (scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
            checkVisibility()
        }
    }

    /**
     * Checks visibility while scrolling, at most once per [scrollDebounceMs]
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Example: last check at 1000 ms, an event at 1300 is skipped and one at 1401 runs.
        if (clock.currentMillis() - lastScrollTime > scrollDebounceMs) {
            checkVisibility()
        }
    }

    // endregion

    override fun toString() = tag

    // region AttachStateListener

    private inner class AttachStateListener : RecyclerView.OnChildAttachStateChangeListener {
        private var attachedRecyclerView: RecyclerView? = null

        fun getAttachedRecyclerView(): RecyclerView? = attachedRecyclerView

        fun setAttachedRecyclerView(recyclerView: RecyclerView?) {
            attachedRecyclerView = recyclerView
        }

        fun hasAttachedRecyclerView(): Boolean = attachedRecyclerView != null

        /**
         * Only single-video holders get attached here. The check is posted and runs only when
         * idle, because scrolling triggers its own checks.
         */
        override fun onChildViewAttachedToWindow(view: View) {
            val vh = attachedRecyclerView?.getChildViewHolder(view) as? VideoUIHolder.VideoViewHolder
            vh?.getVideoUI()?.let {
                it.onViewAttached(view)
                it.setFocusController(this@VideoRecyclerViewHelper)
                if (attachedRecyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Проверяем видимость отложенно, через handler
                    handler.post { checkVisibility() }
                }
            }
        }

        /**
         * Undoes the attach steps: focus, controller and attached state.
         */
        override fun onChildViewDetachedFromWindow(view: View) {
            val vh = attachedRecyclerView?.getChildViewHolder(view) as? VideoUIHolder.VideoViewHolder
            val v = vh?.getVideoUI()
            if (v == null) {
                return
            }

            v.setVideoFocused(false)
            v.setFocusController(null)
            v.onViewDetached(view)
        }
    }

    // endregion

    object UptimeClock {
        /**
         * Uptime is monotonic, so the debounce is not affected by wall-clock changes.
         */
        fun currentMillis(): Long = SystemClock.uptimeMillis()
    }

    /**
     * Each callback is forwarded only while the helper is active; buffering maps to
     * onPlayCancelled and a paused autoplay maps to onPlayFinished.
     */
    private inner class HelperEventListener : VideoUiEventListenerAdapter() {
        override fun onAutoPlayPaused(play: AutoPlay) {
            if (!isInactive()) {
                onPlayFinished(play)
            }
        }

        override fun onAutoPlayBuffering(play: AutoPlay) {
            if (!isInactive()) {
                onPlayCancelled(play)
            }
        }

        override fun onAutoPlayMessage(play: AutoPlay, whatId: Int, arg2: Int) {
            if (!isInactive()) {
                onPlayError(play, whatId, arg2)
            }
        }

        override fun onAutoPlaySeek(play: AutoPlay, whatId: Int, arg2: Int) {
            if (!isInactive()) {
                onPlayEvent(play, whatId, arg2)
            }
        }

        override fun onAutoPlayResumed(play: AutoPlay) {
            if (!isInactive()) {
                resumeIfCurrent(play)
            }
        }
    }
}
