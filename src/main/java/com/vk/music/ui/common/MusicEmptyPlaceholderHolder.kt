/*
 * Shows an empty-list placeholder with an image, a title and a button, inflated from
 * music_empty_placeholder. The constructor looks up the three views once and optionally sets the
 * button's click listener and the title text. After that, bind only toggles each view's visibility
 * from the state flags.
 */
package com.vk.music.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.ui.IdClickListener
import com.vk.extensions.setVisible
import com.vtosters.lite.R

class MusicEmptyPlaceholderHolder : MusicViewHolder<MusicEmptyPlaceholderHolder.EmptyPlaceholderState> {
    /**
     * Each flag hides its view when true, so the all-false defaultState shows all three views.
     */
    data class EmptyPlaceholderState(
        val isImageDisable: Boolean = false,
        val isTitleDisable: Boolean = false,
        val isBtnDisable: Boolean = false
    )

    private val imageView: ImageView
    private val titleView: TextView
    private val buttonView: TextView

    @JvmOverloads
    constructor(
        parent: ViewGroup,
        listener: IdClickListener<View>? = null,
        titleText: CharSequence? = null
    ) : super(LayoutInflater.from(parent.context).inflate(R.layout.music_empty_placeholder, parent, false)) {
        imageView = itemView.findViewById(R.id.iv_empty)
        titleView = itemView.findViewById(R.id.tv_empty)
        buttonView = itemView.findViewById(R.id.btn_empty)
        // A null listener sets a null click listener on the button. Otherwise each click reports
        // the button's own view id and the view itself.
        buttonView.setOnClickListener(listener?.let { l -> View.OnClickListener { l.onIdClick(it.id, it) } })
        // A null title leaves whatever text the layout already holds.
        if (titleText != null) {
            titleView.text = titleText
        }
    }

    override fun bind(state: EmptyPlaceholderState) {
        imageView.setVisible(!state.isImageDisable)
        titleView.setVisible(!state.isTitleDisable)
        buttonView.setVisible(!state.isBtnDisable)
    }

    companion object {
        @JvmField
        val defaultState = EmptyPlaceholderState()
    }
}
