/*
 * Shows a block's items as fixed-width cards in a sideways row. createView builds a
 * HorizontalScrollView holding one LinearLayout. bind fills that row with one card per track of
 * the block, each inflated from the given layout.
 */
package com.vk.catalog2.core.holders.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.vk.catalog2.core.CatalogRouter
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vtosters.lite.R

/**
 * A row of cards that scrolls sideways on an artist's page: one card ([layout], [width] wide, the
 * [placeholder] where it has no cover) an item of the block, with its title.
 */
class MusicArtistPageVideoSliderItemVh(
    @LayoutRes private val layout: Int,
    @DimenRes private val width: Int,
    @DrawableRes private val placeholder: Int,
    @Suppress("unused") private val videoRouter: CatalogRouter?
) : CatalogViewHolder {

    private var row: LinearLayout? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val scroll = HorizontalScrollView(inflater.context)
        row = LinearLayout(inflater.context).also { scroll.addView(it) }
        return scroll
    }

    override fun bind(block: UIBlock) {
        // Does nothing before createView has made the row.
        val row = row ?: return
        // Cleared first, so a second bind does not append to the old cards.
        row.removeAllViews()
        val inflater = LayoutInflater.from(row.context)
        // A block that is not a UIBlockList gives no cards.
        for (track in (block as? UIBlockList)?.tracks.orEmpty()) {
            val card = inflater.inflate(layout, row, false)
            // The dimension resource is turned into pixels. The qualified this is needed because
            // the layout params have their own width field, which shadows the constructor's.
            card.layoutParams = card.layoutParams.apply { this.width = row.resources.getDimensionPixelSize(this@MusicArtistPageVideoSliderItemVh.width) }
            // Both lookups use ?., so a layout without the image or title view still works. The
            // image is always set to the placeholder resource.
            card.findViewById<ImageView>(R.id.catalog_card_image)?.setImageResource(placeholder)
            card.findViewById<TextView>(R.id.catalog_card_title)?.text = track.title
            row.addView(card)
        }
    }

    override fun unbind() {
        row?.removeAllViews()
    }
}
