/*
 * Helpers that drive the shop's screens through real view taps on a Robolectric MainActivity.
 * menuTab binds the sync service, builds the activity and selects the menu tab, and cartFromMenu
 * then follows text taps down to the cart. Before each tap, clickText waits with idleUntil until
 * the text shows. all and text search a view tree, clickText is built on them, and cart reads the
 * cart back over the API so a test can check what the UI did.
 */
package com.vk.market

import com.vk.api.ApiStandIn.idleUntil
import com.vk.api.ApiStandIn
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.market.MarketGetCart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import org.robolectric.Robolectric

/** The shop's screens as a user reaches them: MainActivity's menu tab, then taps on the texts shown. */
object ShopFromMenu {

    /**
     * Depth-first, with each parent before its children: the view itself, then every descendant. A
     * leaf yields a list of one.
     */
    fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /**
     * Only a shown TextView whose whole text equals the argument matches. The first match in tree
     * order wins, so a second view with the same label later in the tree is never returned.
     */
    fun View.text(text: String) = all().firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    /** Taps [text] where it shows (the view, or the row that holds it and takes the tap). */
    fun View.clickText(text: String) {
        idleUntil { text(text) != null }
        var view: View = text(text) ?: throw AssertionError("\"$text\" is not shown")
        // When the label has no click listener, the tap climbs to the nearest ancestor that has
        // one. The climb stops at the first view whose parent is not a View, and that view is
        // clicked even without a listener.
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** The user's cart in the shop of group 1 on the stand-in: good id to amount. */
    fun cart() = MarketGetCart(1, 0, 50).toObservable().blockingFirst().map { it.id to it.cartQuantity }

    /** MainActivity on its menu tab. */
    fun menuTab(): MainActivity {
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val title = activity.getString(R.string.menu_tab)
        // The menu item is found by its localized title, not by a fixed index; first throws
        // NoSuchElementException if no item has that title.
        bar.selectedItemId = (0 until bar.menu.size()).map { bar.menu.getItem(it) }.first { it.title == title }.itemId
        return activity
    }

    /** Menu, "My orders", the past order's page, its T-shirt's page: the good goes into the cart, and the cart opens. */
    fun cartFromMenu(activity: MainActivity): View {
        val screen = activity.findViewById<View>(R.id.fragment_wrapper)
        screen.clickText("My orders")
        screen.clickText("More")
        screen.clickText("T-shirt")
        // Waiting for the price means the good's page has loaded before "Add to cart" is looked
        // for.
        idleUntil { screen.text("990 RUB") != null }
        screen.clickText("Add to cart")
        // The cart is read over the API until the good is there, so the cart screen opened next
        // has something to show.
        idleUntil { cart().isNotEmpty() }
        screen.clickText("Cart")
        return screen
    }
}
