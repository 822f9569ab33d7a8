/*
 * Shows one cart item as a card with its title, total price, image and a stack of rows, one per
 * variant group plus a quantity row, all taken from a shared row pool. Each bind reuses rows
 * already attached after the inflated children, takes new ones from the pool when it runs short,
 * and at the end returns surplus rows to the pool. Tapping the card opens the item screen, and the
 * remove button asks the presenter to set the quantity to 0. Row taps ask the presenter to open
 * the variant or quantity dialog. Unavailable items are dimmed and show the remove button and
 * caption instead of rows.
 */
package com.vk.market.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.util.PriceFormatter
import com.vk.dto.common.Good
import com.vk.extensions.inflate
import com.vk.extensions.onClick
import com.vk.extensions.setVisible
import com.vk.im.ui.utils.pool.SimpleObjectsPool
import com.vk.market.orders.MarketCartContract
import com.vk.medianative.R
import com.vtosters.lite.fragments.market.GoodFragment

@SuppressLint("ViewConstructor")
class MarketCartGoodView(
        context: Context,
        private val rowPool: SimpleObjectsPool<View>,
        private val presenter: MarketCartContract.Presenter
) : FrameLayout(context) {

    private val contentView = inflate(R.layout.market_cart_good_data, true)
    private val titleView = contentView.findViewById<TextView>(R.id.title)
    private val priceView = contentView.findViewById<TextView>(R.id.price)
    private val unavailableView = contentView.findViewById<TextView>(R.id.unavailable_caption)
    private val removeButton = contentView.findViewById<TextView>(R.id.remove_button)
    private val imageView = contentView.findViewById<SquareImageView>(R.id.image)
    private val dataLayout = contentView.findViewById<ViewGroup>(R.id.layout_data)
    private val priceFormatter = PriceFormatter()
    private var currentGood: Good? = null
    /**
     * Number of children layout_data held after inflation, before any rows were added. It is set
     * in init, and rows always sit after these indices.
     */
    private var initialChildCount: Int
    /**
     * Rows bound so far in the current bind call. It is reset to 0 at the start of each bind and
     * gives the next row slot.
     */
    private var rowCount = 0

    private fun bindText(view: TextView, string: CharSequence?) {
        if (string == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = string
        }
    }

    private fun addRow(title: String, caption: String, clickable: Boolean, onClickAction: () -> Unit) {
        // Reuses the child at slot initialChildCount + rowCount if one is already attached. For
        // example, with 2 inflated children and 3 rows left from the last bind, the second row of
        // this bind reuses child 3.
        val view = if (dataLayout.childCount > rowCount + initialChildCount) {
            dataLayout.getChildAt(rowCount + initialChildCount) as MarketCartRowView
        } else {
            (rowPool.obtain() as MarketCartRowView).also {
                dataLayout.addView(it)
            }
        }
        // The row title is a formatted string resource that takes the group name as its argument.
        val titleString = resources.getString(2131888602, title)
        view.bind(title = titleString, caption = caption, clickable = clickable, onClickAction = onClickAction)
        rowCount++
    }

    fun bind(good: Good?) {
        currentGood = good
        // A null good is stored so the click handlers do nothing, but the texts and rows from the
        // previous bind stay on screen.
        if(good==null) return

        rowCount = 0
        bindText(titleView, good.title)
        // The shown price is the unit price times cartQuantity, formatted with the item's
        // currency.
        bindText(priceView, priceFormatter.format(good.price * good.cartQuantity, good.currency, true))
        imageView.load(good.imageUrl)

        var variantRowCount = 0
        if (good.isAvailable()) {
            good.variantGroups.forEach { variantGroup ->
                if (variantGroup.variants.isNotEmpty()) {
                    // A group row is clickable only if at least one of its variants is available,
                    // and its caption is empty when no variant is selected.
                    val enabled = variantGroup.variants.any { !it.isUnavailable }
                    val selectedVariant = variantGroup.variants.firstOrNull { it.isSelected }
                    val fullName = variantGroup.name ?: ""
                    val variantName = selectedVariant?.name ?: ""
                    addRow(fullName, variantName, enabled) { presenter.openVariantDialog(good, variantGroup) }
                    variantRowCount++
                }
            }

            val qtyTitle = resources.getString(R.string.market_cart_quantity)
            val qtyValue = resources.getString(2131888599, good.cartQuantity)
            addRow(qtyTitle, qtyValue, true) { presenter.openQuantityDialog(good) }
            titleView.alpha = 1f
            priceView.alpha = 1f
            imageView.alpha = 1f
            removeButton.setVisible(false)
            unavailableView.setVisible(false)
        } else {
            titleView.alpha = 0.4f
            priceView.alpha = 0.4f
            imageView.alpha = 0.4f
            removeButton.setVisible(true)
            unavailableView.setVisible(true)
        }

        // Rows left over from a previous bind go back to the pool
        val firstNeeded = initialChildCount + variantRowCount + if (good.isAvailable()) 1 else 0
        // firstNeeded counts the inflated children, one row per non-empty variant group and the
        // quantity row when the good is available. For example, 2 inflated + 2 variants + 1 = 5.
        val currentNumber = dataLayout.childCount
        for (i in firstNeeded until currentNumber) {
            // Always takes the child at firstNeeded, because each removal shifts the later
            // children down one index.
            val view = dataLayout.getChildAt(firstNeeded)
            rowPool.recycle(view)
            dataLayout.removeView(view)
        }
    }

    init {
        contentView.onClick {
            currentGood?.let {
                GoodFragment.Builder(GoodFragment.Builder.Source.orders, it).open(contentView.context)
            }
        }
        removeButton.setOnClickListener {
            currentGood?.let {
                presenter.changeQuantity(it, 0)
            }
        }
        // Runs after the property initialisers have inflated the layout, and addRow and bind
        // depend on this count.
        initialChildCount=dataLayout.childCount
    }
}
