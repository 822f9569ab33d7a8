/*
 * Builds the music subscription bottom-sheet page. It keeps fixed lists of free and paid benefit
 * rows, each an icon and a text resource. It inflates a container layout and hands the caller's
 * list to the MusicSubscriptionDetailsContainer inside it. The constructor's variant string picks
 * which paid benefit gets the active highlight. The optional buy and cancel callbacks decide
 * whether those controls appear.
 */
package com.vk.music.subscription

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.vk.core.drawable.VkUiDrawableHelper
import com.vk.dto.common.data.Subscription
import com.vk.music.R

class MusicBuySubscriptionPageViewFactory(private val variant: String) {
    private val downloadOption = SubscriptionOption(
        R.drawable.ic_download_outline_28,
        R.string.music_buy_subscription_bottomsheet_paid_title_offline_mode
    )
    private val geoOption = SubscriptionOption(
        R.drawable.ic_globe_outline_28,
        R.string.music_buy_subscription_bottomsheet_paid_title_global_access
    )
    private val adsOption = SubscriptionOption(
        R.drawable.ic_smile_outline_28,
        R.string.music_buy_subscription_bottomsheet_paid_title_no_ad
    )
    private val backgroundOption = SubscriptionOption(
        R.drawable.ic_headphones_outline_28,
        R.string.music_buy_subscription_bottomsheet_paid_title_display_off_listening
    )
    private val stickerOption = SubscriptionOption(
        R.drawable.sticker_outline_28,
        R.string.music_buy_subscription_bottomsheet_paid_title_exclusive_stickers
    )

    /**
     * List order is display order, and the five entries exactly fill the five option rows the
     * container can show.
     */
    private val paidOptions =
        listOf(backgroundOption, adsOption, geoOption, downloadOption, stickerOption)

    private val freeOptions = listOf(
        SubscriptionOption(
            R.drawable.ic_video_library_outline_28,
            R.string.music_buy_subscription_bottomsheet_free_title_unlimited_access
        ),
        SubscriptionOption(
            R.drawable.ic_magic_wand_outline_28,
            R.string.music_buy_subscription_bottomsheet_free_title_recomendations
        ),
        SubscriptionOption(
            R.drawable.ic_explore_outline_28,
            R.string.music_buy_subscription_bottomsheet_free_title_music_collectoins
        )
    )

    fun getFreeOptions() = freeOptions

    fun getPaidOptions() = paidOptions

    /**
     * Only four variants map to a paid option, and the sticker option is never selected. Any other
     * string, such as "stickers" or an unknown value, gives null, so nothing is highlighted.
     */
    private fun selectedOption(): SubscriptionOption? {
        return when (variant) {
            "ads" -> adsOption
            "download" -> downloadOption
            "background" -> backgroundOption
            "geo" -> geoOption
            else -> null
        }
    }

    fun createView(
        parent: ViewGroup,
        @StringRes titleRes: Int,
        options: List<SubscriptionOption>,
        buyButtonClick: ((Subscription) -> Unit)? = null,
        cancelButtonClick: View.OnClickListener? = null
    ): View {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.music_buy_subscription_options_container, parent, false)
                as ViewGroup

        // The inflated layout's first child must be the details container, or this cast throws.
        val container = itemView.getChildAt(0) as MusicSubscriptionDetailsContainer

        val selectedOption = selectedOption()
        // The selected option comes from the same instances held in paidOptions. With variant
        // "geo" and the paid list, this gives index 2. With the free list or a null selection it
        // gives -1, which hides the indicator.
        val activeIndex = options.indexOf(selectedOption)

        container.setOptions(options, activeIndex)
        container.setTitle(parent.context.getString(titleRes))
        container.setBackground(VkUiDrawableHelper.createBackgroundDrawable())

        container.setClickListeners(buyButtonClick, cancelButtonClick)

        return itemView
    }
}
