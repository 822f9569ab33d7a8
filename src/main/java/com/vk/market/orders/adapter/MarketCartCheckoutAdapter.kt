/*
 * Renders the checkout form as a RecyclerView list of MarketCartCheckoutAdapterItem rows held in a
 * DiffListDataSet compared by AdapterItemDiffCallback. Each item's viewType picks the holder in
 * onCreateViewHolder, and onBindViewHolder matches on that holder's class and casts the item at
 * the position to the item type that goes with it. The view type constant in an item's constructor
 * and the holder created for it must therefore agree. The adapter also answers pagination queries
 * and gives 0 spacing above and Screen.dp(4) below every row.
 */
package com.vk.market.orders.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.view.Transparent8DpView
import com.vk.core.ui.MilkshakeProvider
import com.vk.core.util.PriceFormatter
import com.vk.core.util.Screen
import com.vk.dto.common.Country
import com.vk.lists.DiffListDataSet
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.market.orders.adapter.holders.MarketCartCheckoutCountryHolder
import com.vk.market.orders.adapter.holders.MarketCartCheckoutDataRowHolder
import com.vk.market.orders.adapter.holders.MarketCartCheckoutFooterHolder
import com.vk.market.orders.adapter.holders.MarketCartCheckoutRadioHolder
import com.vk.market.orders.adapter.holders.MarketCartCheckoutSectionHeaderHolder
import com.vk.market.orders.adapter.holders.MarketCartCheckoutSmallHeaderHolder
import com.vk.market.orders.adapter.holders.MarketCartCheckoutSpinnerHolder
import com.vk.market.orders.adapter.holders.MarketCartCheckoutTextHolder
import com.vk.market.orders.adapter.holders.MarketCartCheckoutTextInputHolder

/**
 * The same countries ArrayList reference is handed to each MarketCartCheckoutCountryHolder this
 * adapter creates.
 */
open class MarketCartCheckoutAdapter(
    private val countries: ArrayList<Country>
) : SimpleAdapter<MarketCartCheckoutAdapterItem, RecyclerView.ViewHolder>(DiffListDataSet(AdapterItemDiffCallback())),
    PaginationHelper.PaginationListener, MilkshakeProvider {

    private val priceFormatter = PriceFormatter()

    /**
     * Always false, so the pagination helper never sees this adapter as loading.
     */
    override fun isLoading(): Boolean = false

    /**
     * Any row counts, so a list holding only spacing or header rows is not empty.
     */
    override fun isEmpty(): Boolean {
        return dataSet.size() == 0
    }

    /**
     * The view type is read from the item itself, so each item subclass fixes its holder through
     * the constant it passes to MarketCartCheckoutAdapterItem.
     */
    override fun getItemViewType(position: Int): Int {
        return getItemAt(position).viewType
    }

    override fun getTopSpacing(position: Int): Int {
        return 0
    }

    /**
     * Fixed for every position, whatever the item type.
     */
    override fun getBottomSpacing(position: Int): Int {
        return Screen.dp(4)
    }

    /**
     * The cast after each holder match assumes the item at that position is the type that produced
     * the holder; a mismatch throws ClassCastException. Spacing and footer holders match no
     * branch, so they are created but get no binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MarketCartCheckoutTextInputHolder -> {
                (getItemAt(position) as AdapterTextInputItem).apply {
                    // errorText reaches the holder only when isValid is false, and a null style
                    // falls back to Style.TEXT.
                    holder.bind(title, textCallback, text, hint, description, if (isValid) null else errorText, isRequired, style ?: MarketCartCheckoutTextInputHolder.Style.TEXT, true, focusCallback)
                }
            }
            is MarketCartCheckoutRadioHolder -> {
                (getItemAt(position) as AdapterRadioItem).apply {
                    // Here errorText and isValid are passed separately, unlike the text input
                    // branch, which already drops the error when valid.
                    holder.bind(checked, title, text, errorText, isValid, clickListener)
                }
            }
            is MarketCartCheckoutSpinnerHolder -> {
                (getItemAt(position) as AdapterSpinnerItem).apply {
                    holder.bind(title, text, description, errorText, isValid, isRequired, enabled, clickListener)
                }
            }
            is MarketCartCheckoutCountryHolder -> {
                (getItemAt(position) as AdapterCountrySpinnerItem).apply {
                    holder.bind(title, value, description, errorText, isValid, isRequired, isEnabled, selectedListener)
                }
            }
            is MarketCartCheckoutTextHolder -> {
                (getItemAt(position) as AdapterTextItem).apply {
                    holder.bind(title, text, isAccent)
                }
            }
            is MarketCartCheckoutSmallHeaderHolder -> {
                (getItemAt(position) as AdapterSmallHeaderItem).apply {
                    holder.bind(title)
                }
            }
            is MarketCartCheckoutSectionHeaderHolder -> {
                (getItemAt(position) as AdapterHeaderItem).apply {
                    // AdapterHeaderItem goes to the section header holder, while
                    // AdapterSmallHeaderItem uses the small header holder above.
                    holder.bind(title)
                }
            }
            is MarketCartCheckoutDataRowHolder -> {
                (getItemAt(position) as AdapterDataRowItem).apply {
                    holder.bind(title, text, isPrimary)
                }
            }
        }
    }

    /**
     * Any view type other than the ten constants throws IllegalArgumentException, so a new item
     * type needs a branch here and, if it carries data, one in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TEXT_INPUT -> MarketCartCheckoutTextInputHolder(parent)
            VIEW_TYPE_TEXT -> MarketCartCheckoutTextHolder(parent)
            VIEW_TYPE_RADIO -> MarketCartCheckoutRadioHolder(parent)
            VIEW_TYPE_SECTION_HEADER -> MarketCartCheckoutSectionHeaderHolder(parent)
            VIEW_TYPE_SMALL_HEADER -> MarketCartCheckoutSmallHeaderHolder(parent)
            VIEW_TYPE_SPINNER -> MarketCartCheckoutSpinnerHolder(parent)
            VIEW_TYPE_DATA_ROW -> MarketCartCheckoutDataRowHolder(parent)
            // Spacing rows use a transparent holder built from the parent's context and read no
            // item data.
            VIEW_TYPE_SPACING -> Transparent8DpView.createHolder(parent.context)
            VIEW_TYPE_COUNTRY_SPINNER -> MarketCartCheckoutCountryHolder(parent, countries = countries)
            VIEW_TYPE_FOOTER_BUTTON -> MarketCartCheckoutFooterHolder(parent)
            else -> throw IllegalArgumentException("Unsupported view type $viewType")
        }
    }

    /**
     * getItemViewType returns these values directly, so each must stay unique across item classes.
     */
    companion object {
        // View types of the checkout list items
        const val VIEW_TYPE_TEXT_INPUT = 1
        const val VIEW_TYPE_TEXT = 2
        const val VIEW_TYPE_RADIO = 3
        const val VIEW_TYPE_SECTION_HEADER = 4
        const val VIEW_TYPE_SMALL_HEADER = 5
        const val VIEW_TYPE_SPINNER = 6
        const val VIEW_TYPE_DATA_ROW = 7
        const val VIEW_TYPE_SPACING = 8
        const val VIEW_TYPE_COUNTRY_SPINNER = 9
        const val VIEW_TYPE_FOOTER_BUTTON = 10
    }
}
