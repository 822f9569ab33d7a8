/*
 * Controls one progress view that shows the upload state of whichever attach was bound last.
 * Per-attach animation state lives in companion maps keyed by localId, so every UploadVc shares it
 * and it outlives rebinding. bind picks one of four states from those flags and the attach's sync
 * state. The event methods act only when their localId matches the bound attach. The appearing and
 * dismissing flags are set when a fade starts and cleared by a runnable posted for the fade's full
 * length, so a rebind during the fade plays it again. The view's visible-progress callback saves
 * the start and end values back into the maps, so the next call continues from what was last
 * drawn.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.view.View
import com.vk.core.extensions.setClickListener
import com.vk.core.util.ThreadUtils
import com.vk.core.view.UploadProgressView
import com.vk.im.engine.models.attaches.Attach

class UploadVc(
        val progressView: UploadProgressView,
        private val clickListener: View.OnClickListener
) {

    init {
        progressView.setClickListener(clickListener)
    }

    /**
     * Null until bind. While it is null, isCurrentAttach is false for every id, so the event
     * methods do nothing.
     */
    private var attach: Attach? = null

    private fun isCurrentAttach(localId: Int): Boolean {
        return attach?.localId == localId
    }

    fun showUploading(localId: Int) {
        if (isCurrentAttach(localId)) {
            val attach = attach
            if (attach != null) {
                val syncState = attach.syncState
                if (syncState != null && syncState.isUploading()) {
                    // Both values default to 0 if the view has never reported visible progress for
                    // this localId.
                    val startProgress = startProgressMap[attach.localId, 0]
                    val endProgress = endProgressMap[attach.localId, 0]
                    // Set before the fade starts so a rebind within the fade window takes bind's
                    // appearing branch.
                    appearingFlags.put(localId, true)
                    progressView.visibility = View.VISIBLE
                    progressView.setProgress(endProgress, startProgress, 0)
                    progressView.fadeOut(UploadProgressView.ANIMATION_DURATION, UploadProgressView.ANIMATION_DELAY)
                    // The delay equals the fade's duration plus its delay, so the flag is cleared
                    // just as the fade finishes.
                    ThreadUtils.postDelayed(ResetUploadRunnable(localId), UploadProgressView.ANIMATION_DURATION + UploadProgressView.ANIMATION_DELAY)
                }
            }
        }
    }

    fun updateProgress(localId: Int, current: Int, total: Int) {
        if (isCurrentAttach(localId)) {
            val attach = attach
            if (attach != null) {
                val syncState = attach.syncState
                if (syncState != null && syncState.isUploading()) {
                    val startProgress = startProgressMap[attach.localId, 0]
                    val endProgress = endProgressMap[attach.localId, 0]
                    progressView.visibility = View.VISIBLE
                    progressView.setProgress(endProgress, startProgress, current)
                    progressView.progressMax = total
                    progressView.resetAnimation()
                }
            }
        }
    }


    fun bind(attach: Attach, progresses: SparseIntArray, maxProgresses: SparseIntArray) {
        this.attach = attach
        // Called before any new state is applied, because the same view is reused for different
        // attaches.
        progressView.resetAnimation()
        // A new listener for each bind ties the progress the view reports to this attach's
        // localId.
        progressView.setOnVisibleProgressUpdateListener(UploadProgressListener(attach))
        val startProgress = startProgressMap[attach.localId, 0]
        val endProgress = endProgressMap[attach.localId, 0]
        val progress = progresses[attach.localId, 0]
        // The checks run in a fixed order: dismissing, then appearing, then uploading. An attach
        // still flagged as dismissing keeps fading at full progress whatever its sync state is
        // now.
        if (dismissingFlags[attach.localId, false]) {
            progressView.visibility = View.VISIBLE
            progressView.setProgress(endProgress, startProgress, 1000)
            progressView.progressMax = 1000
            progressView.progressMin = 2
            progressView.fadeOut(UploadProgressView.ANIMATION_DURATION, UploadProgressView.ANIMATION_DELAY)
        } else if (appearingFlags[attach.localId, false]) {
            progressView.visibility = View.VISIBLE
            progressView.setProgress(endProgress, startProgress, 0)
            progressView.progressMax = 1000
            progressView.progressMin = 0
            progressView.fadeOut(UploadProgressView.ANIMATION_DURATION, UploadProgressView.ANIMATION_DELAY)
        } else if (attach.syncState.isUploading()) {
            progressView.visibility = View.VISIBLE
            progressView.setProgress(endProgress, startProgress, progress)
            // Falls back to 1000 when no maximum is stored. With 1000, progressMin becomes (1000 *
            // 0.02) = 20.
            val progressMax = maxProgresses[attach.localId, 1000]
            progressView.progressMax = progressMax
            progressView.progressMin = (progressView.progressMax * 0.02f).toInt()
        } else {
            progressView.visibility = View.GONE
        }
    }

    /** The upload of the attach failed: its progress goes. */
    fun showFailed(localId: Int) {
        if (isCurrentAttach(localId)) {
            progressView.visibility = View.GONE
        }
    }

    fun animateDismiss(localId: Int) {
        if (isCurrentAttach(localId)) {
            val attach = attach
            val startProgress = startProgressMap[attach?.localId
                    ?: 0, 0]
            val endProgress = endProgressMap[attach?.localId
                    ?: 0, 0]
            // Same pattern as appearingFlags. While this flag is set, bind replays the
            // full-progress fade instead of reading the sync state.
            dismissingFlags.put(localId, true)
            progressView.visibility = View.VISIBLE
            progressView.setProgress(endProgress, startProgress, 1000)
            progressView.fadeOut(UploadProgressView.ANIMATION_DURATION, UploadProgressView.ANIMATION_DELAY)
            ThreadUtils.postDelayed(ClearDismissingRunnable(localId), UploadProgressView.ANIMATION_DURATION + UploadProgressView.ANIMATION_DELAY)
        }
    }

    /**
     * Stores the view's last visible progress and max under the attach's id. Callers pass these
     * back as setProgress(end, start, ...).
     */
    private class UploadProgressListener(private val attach: Attach) : UploadProgressView.OnVisibleProgressUpdateListener {

        override fun onVisibleProgressUpdate(max: Int, progress: Int) {
            startProgressMap.put(attach.localId, progress)
            endProgressMap.put(attach.localId, max)
        }
    }

    /**
     * Holds only the localId, so it clears the shared flag even if this holder has since been
     * rebound to another attach.
     */
    private class ResetUploadRunnable(private val localId: Int) : Runnable {
        override fun run() {
            appearingFlags.put(localId, false)
        }
    }

    /**
     * Like ResetUploadRunnable, it works only through the localId key and never touches the view.
     */
    private class ClearDismissingRunnable(private val localId: Int) : Runnable {
        override fun run() {
            dismissingFlags.put(localId, false)
        }
    }

    // Upload display state shared by all holders, keyed by attach local id
    companion object {
        private val dismissingFlags = SparseBooleanArray()
        private val appearingFlags = SparseBooleanArray()
        private val startProgressMap = SparseIntArray()
        private val endProgressMap = SparseIntArray()
    }
}
