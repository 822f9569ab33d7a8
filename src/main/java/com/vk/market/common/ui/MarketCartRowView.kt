/*
 * Shows one title and caption row for a cart item, where only the caption acts as a button and a
 * tap runs the action given at the last bind. Rows come from RowViewFactory for an object pool and
 * are rebound many times, so bind replaces every field it sets, including the click action.
 */
package com.vk.market.common.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.extensions.inflate
import com.vk.im.ui.utils.pool.ObjectFactory
import com.vk.medianative.R

class MarketCartRowView : LinearLayout {

    private val titleView: TextView
    private val actionView: TextView
    private var onClickAction: (() -> Unit)? = null


    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.HORIZONTAL
        inflate(R.layout.market_cart_good_data_item, true)
        // Assumes the inflated layout puts the title TextView first and the action TextView
        // second.
        titleView = getChildAt(0) as TextView
        actionView = getChildAt(1) as TextView
        actionView.setOnClickListener {
            onClickAction?.invoke()
        }
    }

    class RowViewFactory(private val context: Context) : ObjectFactory<View>() {
        override fun create(): MarketCartRowView {
            return MarketCartRowView(context)
        }
    }

    fun bind(title: CharSequence?, caption: CharSequence?, clickable: Boolean, onClickAction: () -> Unit) {
        titleView.text = title
        actionView.text = caption
        actionView.isClickable = clickable
        // A non-clickable caption is also disabled and uses the default text colour, while a
        // clickable one uses the link colour.
        actionView.isEnabled = clickable
        if (clickable) {
            actionView.setTextColor(VKThemeHelper.resolveColor(R.attr.text_link_adaptive))
        } else {
            actionView.setTextColor(VKThemeHelper.resolveColor(R.attr.text_default_adaptive))
        }
        this.onClickAction = onClickAction
    }
}
