/*
 * Shows a padded vertical column of two buttons, then one text row for each good of the owner.
 * `ownerId` is read from the arguments in `onCreate`, before `onCreateView` uses it for the cart
 * button and the goods request. The goods arrive asynchronously and are appended below the
 * buttons, and the subscription is handed to `disposeOnDestroy`.
 */
package com.vtosters.lite.fragments.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.vk.api.market.MarketGet
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.market.orders.MarketCartFragment
import com.vk.market.orders.MarketOrdersFragment
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vtosters.lite.R

/** The catalog of a shop: its goods (each opens its page), the cart and the user's orders. */
class MarketFragment : FragmentImpl() {

    /**
     * Carries the owner's id to the fragment under `NavigatorKeys.OWNER_ID`, the key that
     * `onCreate` reads back.
     */
    class CatalogNavigator(ownerId: Int) : Navigator(MarketFragment::class.java) {
        init {
            args.putInt(NavigatorKeys.OWNER_ID, ownerId)
        }

        fun setAlbumId(albumId: Int) {
            args.putInt(NavigatorKeys.ALBUM, albumId)
        }
    }

    private var ownerId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `requireArguments` throws when the fragment has no arguments, so the fragment must be
        // opened with them, as `CatalogNavigator` does.
        ownerId = requireArguments().getInt(NavigatorKeys.OWNER_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val pad = Screen.dp(16)
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        list.addView(Button(context).apply {
            setText(R.string.market_cart_title)
            // The cart gets the negated owner id: for `ownerId` 5 it opens with -5.
            setOnClickListener { MarketCartFragment.MarketCartNavigator(-ownerId).open(context) }
        })
        list.addView(Button(context).apply {
            setText(R.string.market_orders_history)
            setOnClickListener { MarketOrdersFragment.Launcher().open(context) }
        })
        // A failed request goes to the empty error handler, which leaves only the two buttons on
        // screen.
        disposeOnDestroy(MarketGet(ownerId, 0, 100).toUiObservable().subscribe({ goods ->
            goods.forEach { good ->
                list.addView(TextView(context).apply {
                    // A null price becomes an empty string, so a good titled Mug with no price
                    // shows "Mug" followed by two spaces.
                    text = "${good.title}  ${good.priceText ?: ""}"
                    textSize = 16f
                    setPadding(0, pad / 2, 0, pad / 2)
                    setOnClickListener { GoodFragment.Builder(GoodFragment.Builder.Source.market, good).open(context) }
                })
            }
        }, { }))
        return ScrollView(context).apply { addView(list) }
    }
}
