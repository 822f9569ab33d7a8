/*
 * Builds a single tappable text button row for music lists, with a label, tinted icon and spacing
 * that are fixed at construction. Its only bound state is whether it looks disabled. The secondary
 * constructor inflates a layout into the parent, by default the discography button layout, and
 * passes the view to the primary constructor. That constructor's init block wires the click, text,
 * icon and padding once, and bind later only changes the button's opacity.
 */
package com.vk.music.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.vk.core.extensions.setTintedDrawable
import com.vk.core.ui.IdClickListener
import com.vk.core.util.Screen
import com.vk.extensions.onClick
import com.vk.extensions.updatePadding
import com.vtosters.lite.R

class MusicActionBtnViewHolder(
    viewId: Int,
    view: View,
    private val style: String,
    listener: IdClickListener<*>,
    @DrawableRes private val drawableRes: Int,
    @StringRes private val textRes: Int
) : MusicViewHolder<MusicActionBtnViewHolder.ButtonState>(view) {
    /**
     * The default false means enabled, so the shared defaultState renders the button at full
     * opacity.
     */
    data class ButtonState(
        val isDisableState: Boolean = false
    )

    companion object {
        @JvmField
        val defaultState = ButtonState()
    }

    /**
     * layoutId has a default but comes before parameters without defaults, so Kotlin callers that
     * skip it must pass drawableRes and textRes by name.
     */
    constructor(
        viewId: Int,
        parent: ViewGroup,
        style: String,
        listener: IdClickListener<*>,
        @LayoutRes layoutId: Int = R.layout.music_artist_discography_btn,
        @DrawableRes drawableRes: Int,
        @StringRes textRes: Int
    ) : this(
        viewId,
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
        style,
        listener,
        drawableRes,
        textRes
    )

    init {
        val btn: TextView = itemView.findViewById(R.id.textView)
        btn.onClick { listener.onIdClick(viewId) }
        btn.setText(textRes)
        btn.setTintedDrawable(drawableRes, R.attr.text_tertiary)
        // The styles "collection", "main_feat" and "main_only" get 13 dp padding and icon gap, and
        // any other style string gets 25 dp.
        if (style == "collection" || style == "main_feat" || style == "main_only") {
            btn.updatePadding(
                Screen.dp(13)
            )
            btn.compoundDrawablePadding = Screen.dp(13)
        } else {
            btn.updatePadding(
                Screen.dp(25)
            )
            btn.compoundDrawablePadding = Screen.dp(25)
        }
    }

    /**
     * A disabled state only dims the button to half alpha and leaves the click listener attached.
     */
    override fun bind(state: ButtonState) {
        itemView.findViewById<TextView>(R.id.textView).alpha = if (state.isDisableState) 0.5f else 1f
    }

}
