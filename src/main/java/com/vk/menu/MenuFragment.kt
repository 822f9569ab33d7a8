/*
 * Holds the classic menu's list pieces and layout numbers. It has an optional rows adapter that
 * adapterOf exposes, adapters over an AppsModel, and the MenuViewVkPayHolder row. It also holds
 * highlight and offset sizes converted from dp, and the count of menu items that fit the screen.
 */
package com.vk.menu

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils

/**
 * The classic (old-design) menu. Its screen is not in this build (the menu tab shows
 * SearchMenuFragment); what stands here is the count of sections it asks the server for, and the
 * pieces of its lists that its decorations and rows name.
 */
class MenuFragment {

    /** The rows of the classic list (MenuViewItems), null while it has no list. */
    private var rowsAdapter: RowsAdapter? = null

    /** The classic list's rows: the menu's MenuViewItems in order. */
    abstract class RowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Typed as Any, so a subclass decides the row kinds, and the count always follows the
         * list's size.
         */
        val items: MutableList<Any> = ArrayList()

        override fun getItemCount() = items.size
    }

    /** The apps row of the classic list, over its [model]: the section and its apps. */
    abstract class AppsAdapter(val model: AppsModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The count is read from the model on every call, so it tracks the list that model holds.
         */
        override fun getItemCount() = model.items.size
    }

    /** The apps section ([section]: whether the user hid it) and its apps. */
    class AppsModel(val section: Section, val items: List<Any>)

    class Section(val isHidden: Boolean)

    /**
     * The VK Pay row of the classic list. VK Pay is a payment service this build has no stand-in
     * wallet for: launching it says that it is not available (README "Stand-ins").
     */
    class MenuViewVkPayHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The listener is set once, when the holder is created, not on each bind.
            view.setOnClickListener(VkPayClickHandler(this))
        }

        fun launchVkPay() {
            // Only shows a toast, and nothing is launched.
            ToastUtils.showToast(R.string.menu_vkpay_unavailable)
        }
    }

    /**
     * The dp sizes below are converted once, when the companion is first used.
     */
    companion object {
        /** The apps row's last item keeps this room at its right for the highlight. */
        @JvmStatic
        val rightOffset = Screen.dp(64)

        /** The highlight's edges: both horizontal ones from the item's right edge. */
        @JvmStatic
        val highlightLeftInset = Screen.dp(8)

        @JvmStatic
        val highlightRightInset = Screen.dp(56)

        @JvmStatic
        val highlightTopInset = Screen.dp(8)

        @JvmStatic
        val highlightBottomInset = Screen.dp(8)

        @JvmStatic
        val highlightCornerRadius = Screen.dpFloat(12f)

        /** The rows of [fragment]'s classic list, null while it has none. */
        @JvmStatic
        fun adapterOf(fragment: MenuFragment): RowsAdapter? = fragment.rowsAdapter

        /** The sections that fit a screen [screenWidth] pixels wide, by the menu's column formula. */
        @JvmStatic
        fun countAvailableItems(screenWidth: Int): Int = SearchMenuFragment.calculateColumnCount(screenWidth)

        /**
         * Gives AvailableCountFunction the display width in pixels through MenuUtils.countItems,
         * and returns the absolute value of its result.
         */
        @JvmStatic
        fun getMenuItemsCount(): Int = Math.abs(MenuUtils.countItems(AvailableCountFunction))
    }
}
