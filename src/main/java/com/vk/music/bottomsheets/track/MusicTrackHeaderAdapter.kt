/*
 * Shows one header row for the sheet's source item, looking its track up through the model on each
 * bind. Header taps and its action buttons go to the auto-dismissing listener, so those clicks
 * close the sheet as the listener decides. Views missing from the layout are skipped, so one
 * adapter serves layouts with or without cover, texts or buttons.
 */
package com.vk.music.bottomsheets.track

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.music.R
import com.vk.music.bottomsheets.AutoDismissListener
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.ui.common.formatting.MusicTrackFormatter
import com.vk.music.view.ThumbsImageView

/**
 * The head of a track sheet: the track's cover, title and artist in [layout]. With [hasAlbum] a
 * tap on it opens the track's album or podcast episode; the [actions] stand as buttons beside it.
 */
class MusicTrackHeaderAdapter<T>(
    private val source: T,
    @LayoutRes private val layout: Int,
    private val model: MusicTrackBottomSheetActionsModel<T>,
    private val listener: AutoDismissListener<T>,
    private val hasAlbum: Boolean,
    private val actions: List<MusicAction>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val track = model.getTrack(source)
        view.findViewById<ThumbsImageView>(R.id.audio_image)?.setThumb(track.thumb)
        view.findViewById<TextView>(R.id.audio_title)?.text = MusicTrackFormatter.formatTitle(view.context, track, R.attr.text_secondary)
        view.findViewById<TextView>(R.id.audio_artist)?.text = MusicTrackFormatter.formatArtist(track)
        // Without hasAlbum no click listener is set, so taps on the header do nothing.
        if (hasAlbum) view.setOnClickListener { listener.openTrackDetails(source) }
        // A layout without the actions container stops here, after the texts are bound.
        val buttons = view.findViewById<ViewGroup>(R.id.audio_header_actions) ?: return
        // Cleared first so that a rebind does not add the buttons a second time.
        buttons.removeAllViews()
        for (action in actions) {
            val button = LayoutInflater.from(view.context).inflate(R.layout.music_action_sheet_item, buttons, false) as TextView
            button.id = action.id
            button.setText(action.title)
            button.setOnClickListener { listener.onActionClick(action, source) }
            buttons.addView(button)
        }
        // Hidden when empty, so the row gives no room to an empty container.
        buttons.visibility = if (actions.isEmpty()) View.GONE else View.VISIBLE
    }
}
