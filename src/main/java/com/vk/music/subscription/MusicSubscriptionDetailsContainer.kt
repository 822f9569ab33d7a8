/*
 * A ConstraintLayout that inflates its own title, five option rows, an active indicator, a buy
 * button and a cancel control. setOptions fills the rows from a list and moves the indicator
 * beside the chosen row by rewriting its vertical constraints. setClickListeners shows the buy and
 * cancel controls only when a callback for them is supplied, and setTitle sets the heading text.
 */
package com.vk.music.subscription

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.vk.core.extensions.className
import com.vk.core.extensions.setStartIcon
import com.vk.dto.common.data.Subscription
import com.vk.extensions.gone
import com.vk.extensions.hide
import com.vk.extensions.setVisible
import com.vk.extensions.show
import com.vk.music.R
import com.vk.music.ui.subscription.BuyMusicSubscriptionButton

class MusicSubscriptionDetailsContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This block is declared above the findViewById fields so the layout is inflated before they
     * run. Kotlin runs initializers in declaration order, so moving it below them would make every
     * lookup search an empty view.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.music_buy_subscription_details_list, this)
    }

    private val titleView: TextView = findViewById(R.id.music_subscription_title)
    private val activeIndicator: View = findViewById(R.id.active_indicator)
    private val optionViews = listOf<TextView>(
        findViewById(R.id.music_subscription_option_1),
        findViewById(R.id.music_subscription_option_2),
        findViewById(R.id.music_subscription_option_3),
        findViewById(R.id.music_subscription_option_4),
        findViewById(R.id.music_subscription_option_5)
    )
    private val cancelDialog: View = findViewById(R.id.music_cancel_dialog)
    private val buyButton: BuyMusicSubscriptionButton = findViewById(R.id.buy_music_subscription_btn)

    /**
     * For a non-negative index, it copies the current constraints, clears the indicator's top and
     * bottom anchors and pins both to the row's matching edges. The indicator then spans exactly
     * that row's height. The index must be below five, or optionViews[index] throws.
     */
    private fun showActiveIndicator(index: Int) {
        if (index >= 0) {
            val optionView = optionViews[index]
            ConstraintSet().apply {
                clone(this@MusicSubscriptionDetailsContainer)

                clear(activeIndicator.id, ConstraintSet.TOP)
                clear(activeIndicator.id, ConstraintSet.BOTTOM)

                connect(
                    activeIndicator.id,
                    ConstraintSet.TOP,
                    optionView.id,
                    ConstraintSet.TOP
                )

                connect(
                    activeIndicator.id,
                    ConstraintSet.BOTTOM,
                    optionView.id,
                    ConstraintSet.BOTTOM
                )

                applyTo(this@MusicSubscriptionDetailsContainer)
            }
            activeIndicator.show()
        } else {
            activeIndicator.hide()
        }
    }

    fun setOptions(options: List<SubscriptionOption>, activeIndex: Int) {
        require(activeIndex <= options.size) {
            " parameter \"activeIndex\" must satisfy condition:  activeIndex < options.size "
        }

        // Passing more than five options throws. Fewer is allowed, and the spare rows are removed
        // below.
        if (options.size > optionViews.size) {
            throw IllegalArgumentException(
                "Too many options for this container. " +
                        "${this.className()} able to display only ${optionViews.size} options. " +
                        "Got ${options.size}"
            )
        }

        optionViews.forEachIndexed { index, optionView ->
            if (index < options.size) {
                optionView.show()
                optionView.setText(options[index].titleRes)
                optionView.setStartIcon(options[index].iconRes, attrRes = R.attr.accent)
            } else {
                // Rows beyond the list are set gone. For example, the three free options leave
                // rows four and five gone.
                optionView.gone()
            }
        }

        showActiveIndicator(activeIndex)
    }

    fun setClickListeners(
        buyButtonClick: ((Subscription) -> Unit)?,
        cancelButtonClick: View.OnClickListener?
    ) {
        buyButton.setVisible(buyButtonClick != null)

        // A null callback keeps the button's existing listener instead of clearing it, and the
        // button is hidden in that case.
        buyButton.onBuySubscriptionClickedListener =
            buyButtonClick ?: buyButton.onBuySubscriptionClickedListener

        cancelDialog.setVisible(cancelButtonClick != null)
        // Passing null here also removes any earlier click listener, while the control is hidden.
        cancelDialog.setOnClickListener(cancelButtonClick)
    }

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }
}
