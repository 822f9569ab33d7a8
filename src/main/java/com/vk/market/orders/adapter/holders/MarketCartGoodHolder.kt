/*
 * A swipeable cart item row. The holder's root is a ButtonsSwipeView whose content is a
 * MarketCartGoodView, and swiping reveals a delete button on its right side. bind stores the good
 * so that the delete button can ask the presenter to set that good's quantity to 0. syncSwipeState
 * lets the caller close a row that was left swiped open.
 */
package com.vk.market.orders.adapter.holders

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.swipes.ButtonsSwipeView
import com.vk.core.ui.swipes.SwipeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.common.Good
import com.vk.extensions.onClick
import com.vk.im.ui.utils.pool.SimpleObjectsPool
import com.vk.market.common.ui.MarketCartGoodView
import com.vk.market.orders.MarketCartContract
import com.vk.market.orders.h.CartItemButtonsSwipeStateListener
import com.vk.notifications.NotificationSwipeButton
import com.vtosters.lite.R

class MarketCartGoodHolder(group: ViewGroup, presenter: MarketCartContract.Presenter, pool: SimpleObjectsPool<View>,
                           itemSwipeListener: CartItemButtonsSwipeStateListener?)
    : RecyclerView.ViewHolder(ButtonsSwipeView(group.context)) {

    private val buttonsSwipeView = itemView as ButtonsSwipeView
    private val goodView = MarketCartGoodView(group.context, pool, presenter)
    private val deleteButton = NotificationSwipeButton(group.context).apply {
        text = group.context.getString(2131886771)
        setBackgroundColor(VKThemeHelper.resolveColor(R.attr.shop_destructive))
        // Does nothing before the first bind, while good is still null.
        onClick {
            good?.let {
                presenter.changeQuantity(it, 0)
            }
        }
    }
    private val rightViews = arrayListOf(deleteButton)
    private var good: Good? = null

    init {
        buttonsSwipeView.setContentView(goodView)
        // Adds touch-driven swiping to the row. The optional listener is also registered so that
        // it hears about swipe state changes.
        SwipeHelper(group.context).attach(buttonsSwipeView)
        if (itemSwipeListener != null) {
            buttonsSwipeView.addSwipeStateListener(itemSwipeListener)
        }
        buttonsSwipeView.setRightViews(rightViews)
        // The delete button fills the row's height and is only as wide as its content.
        deleteButton.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun bind(good: Good) {
        this.good = good
        goodView.bind(good)
    }

    fun syncSwipeState() {
        // A scroll offset that differs from the initial one means the row is swiped open. A row
        // attached to the window animates back, while a detached row, which is not on screen, is
        // reset at once without animation.
        if (buttonsSwipeView.getInitialScrollOffset() - buttonsSwipeView.scrollX != 0) {
            if (itemView.isAttachedToWindow) {
                buttonsSwipeView.smoothReset()
            } else {
                buttonsSwipeView.reset()
            }
        }
    }
}
