/*
 * Order item row that shows a good's title, a description line, its formatted price and its image,
 * and opens the good's page when tapped. bind first stores the good for the click handler. It then
 * builds the description from the good's property values plus an optional quantity entry, joined
 * with a middle dot. A null good clears the stored reference but leaves the views as they are, so
 * the old content stays on screen while taps do nothing.
 */
package com.vk.market.orders.adapter.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.PriceFormatter
import com.vk.dto.common.Good
import com.vk.extensions.hide
import com.vk.extensions.onClick
import com.vk.extensions.show
import com.vk.market.common.ui.SquareImageView
import com.vk.medianative.R
import com.vk.navigation.Navigator
import com.vtosters.lite.fragments.market.GoodFragment

class MarketOrdersGoodHolder(group: ViewGroup, @LayoutRes layoutId: Int = 2131558980) :
    RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(layoutId, group, false)) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val priceView: TextView = itemView.findViewById(R.id.price)
    private val imageView: SquareImageView = itemView.findViewById(R.id.image)
    private val priceFormatter = PriceFormatter()
    private var good: Good? = null

    init {
        // Only the left and right padding are replaced, and the top and bottom padding keep the
        // layout's values.
        val horizontalPadding = group.context.resources.getDimensionPixelSize(2131165769)
        itemView.setPadding(horizontalPadding, itemView.paddingTop, horizontalPadding, itemView.paddingBottom)
        // The good is read when the tap happens, so the page that opens is for the good bound
        // last. Nothing opens if no good is bound.
        itemView.onClick {
            good?.let {
                val navigator: Navigator = GoodFragment.Builder(GoodFragment.Builder.Source.orders, it)
                navigator.open(itemView.context)
            }
        }
    }

    // Appends the lazily built item only when the condition holds
    private fun <T> Iterable<T>.withOptionalItem(condition: Boolean, item: () -> T) = if (condition) {
        this + item()
    } else {
        this
    }

    private fun getPropertyText(name: String, value: String): String {
        return itemView.context.getString(2131888601, name, value)
    }

    private fun setTextOrHide(view: TextView, text: CharSequence?) {
        if (text == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }

    fun bind(good: Good?) {
        this.good = good
        if (good == null) {
            return
        }
        setTextOrHide(titleView, good.title)
        // With two properties and quantity 2, the result is three parts joined by " · ". With
        // quantity 0 only the property parts remain, and with no properties and quantity 0 the
        // description is an empty string.
        val description = (good.propertyValues ?: emptyList()).map {
            getPropertyText(it.name, it.value)
        }.withOptionalItem(good.quantity > 0) {
            itemView.context.getString(2131888599, good.quantity)
        }.joinToString(" \u00b7 ")
        // An empty description hides the view rather than showing a blank line.
        if (description.isNotEmpty()) {
            descriptionView.show()
            setTextOrHide(descriptionView, description)
        } else {
            descriptionView.hide()
        }
        setTextOrHide(priceView, priceFormatter.format(good.price, good.currency, true))
        imageView.load(good.imageUrl)
    }
}
