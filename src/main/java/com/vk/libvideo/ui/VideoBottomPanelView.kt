package com.vk.libvideo.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.common.VideoFile
import com.vk.libvideo.R

/** The panel under a full-screen video: its title and its owner. */
class VideoBottomPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val title = TextView(context).apply {
        id = R.id.title
        setTextColor(Color.WHITE)
    }
    private val subtitle = TextView(context).apply {
        id = R.id.subtitle
        setTextColor(Color.LTGRAY)
    }

    init {
        orientation = VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(title)
        addView(subtitle)
    }

    fun setVideo(video: VideoFile) {
        title.text = video.title
        subtitle.text = video.ownerName
    }

    fun bind(video: VideoFile) = setVideo(video)

    /** A tap on the panel goes to the list's listener (the panel's tag tells it the title was tapped). */
    fun setButtonsOnClickListener(listener: OnClickListener) {
        tag = R.id.title
        setOnClickListener(listener)
    }

    /** Under a list item the panel keeps a gap above it. */
    fun setMarginTop(margin: Boolean) {
        setPadding(paddingLeft, if (margin) paddingBottom * 2 else paddingBottom, paddingRight, paddingBottom)
    }
}
