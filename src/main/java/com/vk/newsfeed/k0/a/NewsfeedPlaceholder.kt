/*
 * Shows an empty-feed placeholder whose text, button and height depend on an integer item code.
 * onBind chooses the title and button labels for codes 0, -2 and -3, and hides the button for any
 * other value. onClick reads the bound item again and opens the matching screen, so a click on a
 * code with no case does nothing.
 */
package com.vk.newsfeed.k0.a

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.friends.recommendations.FriendsRecommendationsFragment
import com.vk.navigation.Navigator
import com.vk.search.fragment.DiscoverSearchFragment
import com.vtosters.lite.general.fragments.SuggestionsRecommendationsFragment
import com.vtosters.lite.ui.holder.RecyclerHolder

class NewsfeedPlaceholder(parent: ViewGroup) : RecyclerHolder<Int>(PlaceholderView(parent.context), parent), View.OnClickListener {
    private val title: TextView
    private val button: TextView

    init {
        title = (itemView as PlaceholderView).text
        button = (itemView as PlaceholderView).button
        button.setOnClickListener(this)
    }

    override fun onBind(item: Int) {
        itemView?.layoutParams?.also {
            // Code 0 wraps its content and takes only its own height; every other code fills the
            // parent.
            it.height = if (item == 0) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        }
        when(item) {
            0 -> {
                title.setText(2131888428)
                button.setText(2131888427)
                button.visibility = View.VISIBLE
            }
            -2 -> {
                title.setText(2131888476)
                button.setText(2131887111)
                button.visibility = View.VISIBLE
            }
            -3 -> {
                title.setText(2131888477)
                button.setText(2131886939)
                button.visibility = View.VISIBLE
            }
            else -> {
                title.setText(2131888478)
                button.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        // Branches on the item last bound; these are the three codes for which onBind leaves the
        // button visible, and the button is GONE for all others.
        when(item) {
            0 -> DiscoverSearchFragment.DiscoverSearchNavigator()
                    .apply { configure() }
                    .open(parent.context)
            -2 -> FriendsRecommendationsFragment.FriendsRecommendationsNavigator()
                    .open(parent.context)
            -3 -> Navigator(SuggestionsRecommendationsFragment::class.java)
                    .open(parent.context)
        }
    }
}
