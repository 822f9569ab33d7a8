/*
 * Shows one goods item in a grid cell with its title, formatted price and photo. Taps are reported
 * by adapter position, and the adapter maps each position back to its item.
 */
package com.vk.market.common

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.PriceFormatter
import com.vk.extensions.findView
import com.vk.extensions.onClick
import com.vk.imageloader.view.VKImageView

open class BaseGoodsViewHolder<T: GoodViewModel>(view: View, clickListener: (Int) -> Unit): RecyclerView.ViewHolder(view) {
    private val imageView: VKImageView = view.findView(R.id.item_photo)
    private val titleView: TextView = view.findView(R.id.item_title)
    private val priceView: TextView = view.findView(R.id.item_price)
    private val priceFormatter: PriceFormatter = PriceFormatter()

    init {
        view.onClick {
            val adapterPosition: Int = adapterPosition
            // The position is read at tap time. It is NO_POSITION while the item is being removed
            // or is not yet laid out, and such taps are ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                clickListener(adapterPosition)
            }
        }
    }

    open fun bind(item: T) {
        titleView.text = item.title
        val currentPrice = item.price
        priceView.text = priceFormatter.format(currentPrice,item.priceText, true)
        // Posted so the view is measured first: the photo size is chosen from the view's real
        // width, and a missing photo loads a null URL.
        imageView.post(Runnable {
            val imageUrl = item.photo?.getImageByWidth(imageView.width)?.getUrl()
            imageView.load(imageUrl)
        })
    }
}
