/*
 * Shows one shop good and lets the user add it to the shop's cart. Builder puts the owner, the
 * good id and the source into the arguments, and onCreate reads the owner and id back.
 * onCreateView builds the layout in code and starts loading the good. Its buttons add the good to
 * the cart or open the shop's cart. Every request is tied to the fragment's life through
 * disposeOnDestroy.
 */
package com.vtosters.lite.fragments.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import base.market.cart.events.MarketEventBus
import base.market.cart.events.MarketNeedReloadEvent
import com.vk.api.market.MarketAddToCart
import com.vk.api.market.MarketGetById
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.dto.common.Good
import com.vk.market.orders.MarketCartFragment
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vtosters.lite.R
import io.reactivex.android.schedulers.AndroidSchedulers

/** The page of a good of a shop: its title and price, and a button that puts it into the cart. */
class GoodFragment : FragmentImpl() {

    class Builder(source: Source, ownerId: Int, id: Int) : Navigator(GoodFragment::class.java) {
        /** Where the page was opened from. */
        enum class Source { orders, fave, wall, market }

        constructor(source: Source, good: Good) : this(source, good.ownerId, good.id)

        /**
         * The source is stored by its enum name; this page reads only the owner and the id back.
         */
        init {
            args.putInt(NavigatorKeys.OWNER_ID, ownerId)
            args.putInt(NavigatorKeys.ID, id)
            args.putString(NavigatorKeys.SOURCE, source.name)
        }
    }

    private var ownerId = 0
    private var goodId = 0
    private lateinit var title: TextView
    private lateinit var price: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments read as 0, so a good opened without them requests owner 0 and good 0.
        ownerId = requireArguments().getInt(NavigatorKeys.OWNER_ID)
        goodId = requireArguments().getInt(NavigatorKeys.ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val pad = Screen.dp(16)
        title = TextView(context).apply { textSize = 20f }
        price = TextView(context).apply { textSize = 16f }
        val addToCart = Button(context).apply {
            setText(R.string.market_add_to_cart)
            setOnClickListener { addToCart() }
        }
        val openCart = Button(context).apply {
            setText(R.string.market_cart_title)
            // The cart is keyed by the shop's group id, which is the owner id negated: owner -5
            // opens group 5's cart.
            setOnClickListener { MarketCartFragment.MarketCartNavigator(-ownerId).open(context) }
        }
        // The load starts again each time the view is created, and a failed load leaves both text
        // views empty.
        disposeOnDestroy(MarketGetById(ownerId, goodId).toUiObservable().subscribe({
            title.text = it.title
            price.text = it.priceText
        }, { }))
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(title)
            addView(price)
            addView(addToCart)
            addView(openCart)
        }
    }

    private fun addToCart() {
        // Shop owner ids are negative, so negating one gives the group id; for example, owner -5
        // gives group 5.
        val groupId = -ownerId
        disposeOnDestroy(MarketAddToCart(groupId, goodId, 1, null).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The reload event for this group goes out on MarketEventBus before the
                // confirmation toast is shown.
                MarketEventBus.publish(MarketNeedReloadEvent(groupId))
                Toast.makeText(activity, R.string.market_added_to_cart, Toast.LENGTH_SHORT).show()
            }, {
                // Any failure, whatever its cause, shows the same generic error message.
                Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show()
            }))
    }
}
