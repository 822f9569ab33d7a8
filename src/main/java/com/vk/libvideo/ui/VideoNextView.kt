/*
 * Shows a "next video" overlay: it inflates its layout, exposes the icon, label and progress bar,
 * and animates the bar from 0 to 100 as a countdown. The animator is built once in init;
 * startProgressAnim restarts it with a given length, and pauseProgressAnim and resumeProgressAnim
 * hold and continue that run.
 */
package com.vk.libvideo.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.vk.core.drawable.CircularProgressDrawable
import com.vk.core.util.Screen
import com.vk.libvideo.R

class VideoNextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val progressDrawable: CircularProgressDrawable = CircularProgressDrawable(false)

    private val stopView: View
    val icon: ImageView
    val label: TextView
    val progressBar: ProgressBar
    val progressAnim: ObjectAnimator

    init {
        setPadding(0, 0, Screen.dp(12), 0)
        LayoutInflater.from(context).inflate(R.layout.video_next_view, this, true)
        stopView = findViewById<View>(R.id.video_next_stop)
        progressBar = findViewById<ProgressBar>(R.id.video_next_progress)
        icon = findViewById<ImageView>(R.id.videoNextViewIcon)
        label = findViewById<TextView>(R.id.videoNextViewText)
        progressDrawable.setColors(0x67FFFFFF, 0xFFF2F2F2.toInt())
        progressDrawable.setProgressScale(1.0f)
        progressDrawable.setIndeterminate(false)
        progressDrawable.setAutoRotate(false)
        progressBar.setProgressDrawable(progressDrawable)
        // The animator drives the bar's progress setter; after startProgressAnim(5000), progress
        // reaches 100 once 5000 ms have passed.
        progressAnim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100)
    }

    fun resumeProgressAnim() {
        progressAnim.resume()
    }

    /**
     * Cancels any current run and resets the drawable, so each call counts from 0 rather than
     * continuing mid-way.
     */
    fun startProgressAnim(nextVideoDurationMs: Long) {
        progressAnim.cancel()
        progressDrawable.resetProgress()
        progressAnim.setDuration(nextVideoDurationMs)
        progressAnim.start()
    }

    /**
     * The anchor is kept as the stop view's tag, so the listener can read it from the clicked
     * view.
     */
    fun setStopClickListener(clickListener: OnClickListener?, stopAnchor: String?) {
        stopView.setTag(stopAnchor)
        stopView.setOnClickListener(clickListener)
    }

    /**
     * Has an effect only once startProgressAnim has started the animator.
     */
    fun pauseProgressAnim() {
        progressAnim.pause()
    }

    companion object
}
