package com.vk.libvideo.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.libvideo.R
import com.vk.libvideo.VideoFileController
import com.vk.libvideo.ad.AdsDataProvider
import com.vk.libvideo.bottomsheet.ModalDialogsController

/**
 * The bar over a full-screen video: close, like (with the count), add to my videos, share, the
 * player's settings and the video's menu. Each button hands its id to the actions callback.
 */
class VideoToolbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var actionsCallback: ModalDialogsController.ActionListener? = null

    private fun button(id: Int, text: Int): TextView = TextView(context).apply {
        this.id = id
        setText(text)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setOnClickListener { actionsCallback?.onActionSelected(id) }
        this@VideoToolbarView.addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    private val close = button(R.id.cancel, R.string.video_action_close)
    private val like = button(R.id.like, R.string.video_action_like)
    private val add = button(R.id.add, R.string.video_action_add)
    private val share = button(R.id.share, R.string.video_action_share)
    private val settings = button(R.id.video_settings, R.string.video_action_settings)
    private val more = button(R.id.more, R.string.video_action_more)

    init {
        orientation = HORIZONTAL
        setBackgroundColor(0x66000000)
    }

    fun setVideoActionsCallback(callback: ModalDialogsController.ActionListener?) {
        actionsCallback = callback
    }

    /**
     * Shows the video's state: the like count (marked when liked), "added" when it is in the user's
     * videos. An ad's video has no like, add or share; landscape keeps only close and settings.
     */
    fun update(ads: AdsDataProvider?, controller: VideoFileController, landscape: Boolean) {
        val video = controller.video
        like.text = context.getString(if (video.liked) R.string.video_action_liked else R.string.video_action_like, video.likesCount)
        like.isSelected = video.liked
        add.setText(if (video.added) R.string.video_action_added else R.string.video_action_add)
        add.isSelected = video.added
        val full = ads == null && !landscape
        like.visibility = if (full) VISIBLE else GONE
        share.visibility = if (full) VISIBLE else GONE
        more.visibility = if (full) VISIBLE else GONE
        add.visibility = if (full && (video.canAdd || video.added)) VISIBLE else GONE
        close.visibility = VISIBLE
        settings.visibility = VISIBLE
    }
}
