/*
 * Shows the search menu as one list split into numbered blocks, whose boundaries live in blocks
 * and are read through endOf. setBlockItems, addBlockItems and expandMainBlock insert items at a
 * block's start and then call grow with the net count added. collapseBlock removes a block's items
 * and then clears it. Each list change is followed by its bookkeeping call, so positions and block
 * ends stay in step. createHolder picks a holder from the layout id.
 */
package com.vk.menu

import android.view.View
import com.vk.common.e.BaseItemAdapter
import com.vk.common.holders.BaseItemHolder
import com.vk.common.items.RecyclerItem
import com.vk.core.ui.MilkshakeProvider
import com.vk.core.util.Screen
import com.vk.menu.g.SearchMenuItem
import com.vk.menu.holders.SearchMenuBirthdayHolder
import com.vk.menu.holders.SearchMenuGameHolder
import com.vk.menu.holders.SearchMenuHeaderHolder
import com.vk.menu.holders.SearchMenuItemHolder
import com.vk.menu.holders.SearchMenuServicesHolder
import com.vk.menu.holders.SearchMenuVkPayHolder
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

class SearchMenuAdapter(private val clickListener: (itemId: Int) -> Unit) : BaseItemAdapter<RecyclerItem>(false), MilkshakeProvider, MenuUtils.MenuListener {

    private val blocks = MenuBlocksAndIndexes()

    /**
     * Only the header and plain item holders receive clickListener, so only those rows can report
     * clicks.
     */
    override fun createHolder(view: View, viewType: Int): BaseItemHolder<out RecyclerItem> {
        return when (viewType) {
            R.layout.vk_search_menu_header_application -> SearchMenuHeaderHolder(view, clickListener)
            R.layout.vk_menu_item -> SearchMenuItemHolder(view, clickListener)
            R.layout.vk_menu_game -> SearchMenuGameHolder(view)
            R.layout.vk_menu_services -> SearchMenuServicesHolder(view)
            R.layout.vk_menu_vk_pay -> SearchMenuVkPayHolder(view)
            R.layout.vk_menu_birthday -> SearchMenuBirthdayHolder(view)
            else -> error("Unsupported viewType = $viewType")
        }
    }

    override fun getViewTypeForPosition(position: Int): Int {
        return when {
            // With the VK Pay widget feature on, the ends of blocks 2 and 3 return 0 before any
            // later check runs; e.g. if endOf(3) is 12, position 12 yields 0 rather than 1.
            FeatureManager.isEnabled(Features.Type.FEATURE_VKPAY_WIDGET) && position == blocks.endOf(2) -> 0
            FeatureManager.isEnabled(Features.Type.FEATURE_VKPAY_WIDGET) && position == blocks.endOf(3) -> 0
            position == blocks.endOf(0) -> 2
            position == blocks.endOf(3) || position == blocks.endOf(4) -> 1
            position == blocks.endOf(1) -> 0
            position == blocks.endOf(1) -> 2
            else -> 0
        }
    }

    override fun getItemSpacing(position: Int): Int {
        // Every position gets the same 4 dp spacing, whatever its block.
        return Screen.dp(4)
    }

    fun setBlockItems(block: Int, items: List<RecyclerItem>) {
        // Block 0 starts at position 0; any other block starts where the previous block ends, so
        // blocks.endOf(n) is treated as an exclusive end.
        val startIndex = if (block == 0) 0 else (blocks.endOf(block - 1))

        if (startIndex > 0) notifyItemRangeChanged(startIndex - 1, items.size)

        insertAll(
                startIndex,
                items
        )

        // Grow runs after the insert, so endOf(block - 1) above still gives the old start.
        blocks.grow(block, items.size)
    }

    fun addBlockItems(block: Int, items: List<RecyclerItem>) {
        val startIndex = if (block == 0) 0 else (blocks.endOf(block - 1))

        //только нотификаем что предыдущий элемент изменился
        if (startIndex > 0) notifyItemChanged(startIndex - 1)

        insertAll(
                startIndex,
                items
        )

        blocks.grow(block, items.size)
    }

    override fun findPositionByItemId(itemId: Int): Int {
        //если нашли то возвращаем позицию + 1
        return (0 until itemCount).find { this[it].let { it is SearchMenuItem && it.menuItem.itemId == itemId } }?.let { it + 1 }
                //если не нашли то -1
                ?: -1
    }

    fun expandMainBlock(items: List<RecyclerItem>) {
        //находим кнопку, удаляем её и вставляем на её место элементы, индексы блока смещаются на количество элементов минус удалённая кнопка
        val startIndex = indexOfFirst { it is SearchMenuItem && it.menuItem.itemId == R.id.menu_store_btn }
        // Without the store button, neither the list nor the block ends change.
        if (startIndex < 0) return

        removeAt(startIndex)

        insertAll(
                startIndex,
                items
        )

        // E.g. swapping the button for 5 items adds 4 positions, so block 0 grows by 4.
        blocks.grow(0, items.size - 1)
    }

    fun collapseBlock(block: Int) {
        val startIndex: Int = if (block == 0) 0 else (blocks.endOf(block - 1))
        // Because endOf is exclusive, the last index is one less; a block spanning 3 until 7
        // covers indexes 3 to 6.
        val endIndex = (blocks.endOf(block) - 1)

        // Later items shift down after each removal, so removing at startIndex four times clears
        // positions 3 to 6.
        for (index in startIndex..endIndex) removeAt(startIndex)

        blocks.clear(block)
    }

    fun hasItemsInBlock(block: Int): Boolean {
        // Compares the block's end with its start; e.g. endOf(0) = 4 and endOf(1) = 4 means block
        // 1 is empty.
        return (if (block == 0) 0 else blocks.endOf(block - 1))
                .let {
                    blocks.endOf(block) - it
                }
                .let {
                    it > 0
                }
    }
}
