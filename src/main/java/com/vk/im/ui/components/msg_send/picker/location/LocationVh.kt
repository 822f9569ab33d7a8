/*
 * Binds one LocationItem into a picker row: a title, a subtitle built from distance and address,
 * an icon and a count badge. Click and long click report the bound model to the callback. bind
 * asks that same callback whether to draw the selection background.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.vk.core.util.resolveAttrRes
import com.vk.profile.utils.AddressesUtils
import com.vk.extensions.findView
import com.vk.extensions.onClick
import com.vk.extensions.onLongClick
import com.vk.extensions.setVisible
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.ui.R
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

internal class LocationVh(itemView: View,
                          callback: LocationCallback?,
                          @DrawableRes private val placeholderRes: Int)
    : ListItemViewHolder<LocationItem>(itemView) {
    private val titleView = itemView.findView<TextView>(R.id.vkim_location_title)
    private val subtitleView = itemView.findView<TextView>(R.id.vkim_location_subtitle)
    private val iconView = itemView.findView<FrescoImageView>(R.id.vkim_location_ic)
    private val infoView = itemView.findView<TextView>(R.id.vkim_location_info)

    var callback: LocationCallback? = callback
        private set

    /**
     * Assigned in bind. A click before the first bind would throw, because both click handlers
     * read it.
     */
    lateinit var model: LocationItem

    init {
        itemView.onClick {
            callback?.onLocationSelected(model)
        }

        // Returning true consumes the long press so the plain click does not also fire.
        itemView.onLongClick {
            callback?.onLocationClick(model, itemView)
            true
        }
    }

    override fun bind(model: LocationItem) {
        this.model = model
        val location = model.location
        val ctx = itemView.context

        if (callback?.onLocationLongClick(model) == true) {
            itemView.setBackgroundResource(R.drawable.bg_picker_file_item_selection)
        } else {
            itemView.setBackgroundResource(ctx.resolveAttrRes(R.attr.selectableItemBackground))
        }

        // Clearing the remote image first keeps a recycled row from showing the previous
        // location's picture.
        iconView.setRemoteImage(emptyList())
        // Ids -1 and -2 get a placeholder icon instead of a picture. A placeholderRes of 0 falls
        // back to the send icon.
        if (location.id == -1 || location.id == -2) {
            if (placeholderRes == 0) {
                iconView.setPlaceholder(R.drawable.ic_send)
            } else {
                iconView.setPlaceholder(placeholderRes)
            }
        } else {
            val url = location.imageUrl
            if (!url.isNullOrEmpty()) {
                iconView.setRemoteImage(ImageList(listOf(Image(url))))
            } else {
                iconView.setPlaceholder(R.drawable.ic_place_48)
            }
        }

        titleView.text = location.title
        // For a negative id the subtitle is the item's title, or the loading text while that title
        // is empty. For other ids, a non-negative distance is formatted and joined to any address
        // as "distance · address". Otherwise a generic address label is shown.
        val address = if (location.id < 0) {
            if (model.title.isEmpty()) {
                ctx.getString(R.string.loading)
            } else {
                model.title
            }
        } else if (location.distance >= 0) {
            val sb = StringBuilder(AddressesUtils.formatDistance(ctx, location.distance))

            if (!location.address.isNullOrEmpty()) {
                sb.append(" ${Typography.middleDot} ")
                sb.append(location.address)
            }

            sb.toString()
        } else {
            ctx.getString(R.string.vkim_address)
        }

        subtitleView.text = address

        // The badge is hidden for zero or negative counts, though its text is still set.
        infoView.setVisible(location.count > 0)
        infoView.text = location.count.toString()
    }
}
