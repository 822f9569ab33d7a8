/*
 * Shows a title and a text value in a checkout list row and switches both between a highlighted
 * look and a plain look. The theme colors and fonts are resolved once, when the holder is created,
 * and every bind reuses them, so rebinding never reads the theme again.
 */
package com.vk.market.orders.adapter.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.Font
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.medianative.R

/**
 * View Holder для отображения пары "наименование - текст"
 */
class MarketCartCheckoutTextHolder(group: ViewGroup, @LayoutRes layoutId: Int = 2131558976) :
    RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(layoutId, group, false)) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val textView: TextView = itemView.findViewById(R.id.text)
    /**
     * Both colors come from theme attributes when the holder is built. The active state uses the
     * primary text color and the inactive state uses the disabled color.
     */
    private val highlightColor
            = VKThemeHelper.resolveColor(R.attr.shop_text_primary)
    private val defaultColor
            = VKThemeHelper.resolveColor(R.attr.shop_text_disabled)
    private val regularTypeface
            = Font.regular()
    private val boldTypeface
            = Font.bold()



    /**
     * заполняет наименование и текст этого "обобщенного" элемента
     *
     * @param title - наименование
     * @param text - текст
     * @param isActive - стоит ли подсветить
     */
    fun bind(title: CharSequence?, text: CharSequence?, isActive: Boolean) {
        titleView.text = title
        textView.text = text
        // Both branches set the color and the typeface on every call, because a recycled holder
        // keeps whatever look its last bind left. The title changes only its weight and never its
        // color.
        if (isActive) {
            textView.setTextColor(highlightColor)
            textView.typeface = boldTypeface
            titleView.typeface = boldTypeface
        } else {
            textView.setTextColor(defaultColor)
            textView.typeface = regularTypeface
            titleView.typeface = regularTypeface
        }
    }
}
