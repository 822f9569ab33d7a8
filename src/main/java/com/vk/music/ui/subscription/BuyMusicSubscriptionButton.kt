/*
 * A purchase button that shows either a progress bar, a price title with an optional subtitle, or
 * an error text, driven by a BuyMusicSubscriptionButtonModel. Each time it is attached to a window
 * it builds a model from modelFactory and asks it for the subscription, passing itself as the
 * listener. When it is detached it resets and drops that model. The model's callbacks switch the
 * enabled state and which children are visible, then pass the views to replaceable listener
 * lambdas that fill in the text. A click forwards the model's current subscription to
 * onBuySubscriptionClickedListener.
 */
package com.vk.music.ui.subscription

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.vk.dto.common.data.Subscription
import com.vk.extensions.setVisible
import com.vk.music.common.Music
import com.vk.music.R
import com.vk.music.subscription.BuyMusicSubscriptionButtonModel

class BuyMusicSubscriptionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.BuyMusicSubscriptionButtonStyle
) : ConstraintLayout(context, attrs, defStyleAttr), BuyMusicSubscriptionButtonModel.ButtonStateListener {

    private val progressBar: ProgressBar
    private val titleView: TextView
    private val subtitleView: TextView
    private val errorView: TextView

    /**
     * Non-null only between attach and detach, so clicks, attachToModel and refreshModel do
     * nothing while detached.
     */
    private var model: BuyMusicSubscriptionButtonModel? = null

    // constructor ----------------------------------------------------------------------------------------------------
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.music_buy_subscription_layout, this)

        fun <V : View> View.findView(@IdRes id: Int) =  findViewById<V>(id)

        progressBar = findView(R.id.bmsb_progress)
        // White by default. setProgressBarTint replaces this filter later.
        progressBar.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        titleView = findView(R.id.bmsb_title)
        subtitleView = findView(R.id.bmsb_subtitle)
        errorView = findView(R.id.bmsb_error)

        setOnClickListener {
            // Nothing is forwarded until the model holds a subscription, because let is skipped on
            // null.
            model?.subscription?.let(onBuySubscriptionClickedListener)
        }

        context.theme.obtainStyledAttributes(attrs, R.styleable.BuyMusicSubscriptionButton, defStyleAttr, 0).apply {
            try {
                // Falls back to white when the attribute is absent. The finally block recycles the
                // TypedArray even if reading it throws.
                val errorTextColor = getColor(R.styleable.BuyMusicSubscriptionButton_BMSB_error_text_color, Color.WHITE)
                errorView.setTextColor(errorTextColor)
            } finally {
                recycle()
            }
        }
    }

    // methods --------------------------------------------------------------------------------------------------------
    private fun setOnlyChildVisible(targetView: View, makeInvisibleOthers: Boolean = true) {
        (0 until childCount).forEach {
            val view = getChildAt(it)
            // When makeInvisibleOthers is false, only the target is shown and the other children
            // keep their current visibility.
            if (view == targetView) {
                view.setVisibility(View.VISIBLE)
            } else if (makeInvisibleOthers) {
                view.setVisibility(View.GONE)
            }
        }
    }

    // setters and getters --------------------------------------------------------------------------------------------
    var modelFactory: () -> BuyMusicSubscriptionButtonModel = Music.Dependencies.buyMusicSubscriptionButtonModelFactory


    // listeners ------------------------------------------------------------------------------------------------------
    var onPriceResolvedListener: (titleView: TextView, subtitleView: TextView, Subscription) -> Unit = { title, subtitle, subscription ->
        title.text = context.getString(R.string.musc_bmsb_title_buy, subscription.price)
        if (subscription.hasSubtitle()) {
            subtitle.text = context.getString(R.string.music_bmsb_subtitle)
            subtitle.setVisible(true)
        } else {
            subtitle.setVisible(false)
        }
    }
    /**
     * Reason 1 selects the device message, 2 the region message, and any other value the generic
     * one. The default lambda also hides the other children. A replacement must handle visibility
     * itself, because onPriceFailed does not.
     */
    var onPriceFailedListener: (errorView: TextView, reason: Int) -> Unit = { view, reason ->
        setOnlyChildVisible(view, true)
        view.setText(when (reason) {
            1 -> R.string.music_subscription_unavailable_device
            2 -> R.string.music_subscription_unavailable_region
            else -> R.string.music_subscription_unavailable_unknown
        })
    }
    var onBuySubscriptionClickedListener: ((Subscription) -> Unit) = {}


    // implementation of BuyMusicSubscriptionButtonModel.ButtonStateListener ---------------------------------------------------------
    override fun onPriceFailed(reason: Int) {
        isEnabled = false
        onPriceFailedListener(errorView, reason)
    }

    override fun showLoading() {
        isEnabled = false
        setOnlyChildVisible(progressBar, true)
    }

    override fun showSubscription(subscription: Subscription) {
        isEnabled = true
        // The first call hides every child except the title. The second then reveals the subtitle
        // without hiding the title. The price listener may hide the subtitle again.
        setOnlyChildVisible(titleView, true)
        setOnlyChildVisible(subtitleView, false)
        onPriceResolvedListener(titleView, subtitleView, subscription)
        // New title and subtitle text can change the button's size.
        requestLayout()
    }


    // androidize -----------------------------------------------------------------------------------------------------
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh model is made on every attach, so a reattached button requests the subscription
        // again.
        model = modelFactory()
        attachToModel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        model?.reset()
        model = null
    }

    // public methods -------------------------------------------------------------------------------------------------
    fun attachToModel() {
        // Does nothing while detached, because the model is null then.
        model?.requestSubscription(this)
    }

    fun refreshModel() {
        // Re-requests only when no subscription has resolved yet, so a loaded price is not fetched
        // again.
        if (getSubscription() == null) {
            model?.requestSubscription(this)
        }
    }

    fun getSubscription(): Subscription? {
        return model?.subscription
    }

    fun setProgressBarTint(@ColorInt color: Int) {
        progressBar.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}
