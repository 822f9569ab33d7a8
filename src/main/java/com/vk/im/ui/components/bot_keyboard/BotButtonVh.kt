/*
 * Renders one bot keyboard button inside a RecyclerView row. bind is the single entry point: it
 * resolves a text color, then sets the label and icons, the background and the click listener, and
 * finally switches between label and progress bar. Text color and background map a button to a
 * ButtonColor the same way: Text buttons carry their own color, VkPay uses VKPAY, and every other
 * type uses DEFAULT. unbind only drops the click listener, so each bind must set every other view
 * property again.
 */
package com.vk.im.ui.components.bot_keyboard

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.TextViewExt
import com.vk.core.extensions.onClick
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.getAttrColor
import com.vk.core.util.getDrawableCompat
import com.vk.core.view.TintTextView
import com.vk.emoji.Emoji
import com.vk.extensions.setVisible
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.ButtonColor
import com.vk.im.ui.R
class BotButtonVh(view: View) : RecyclerView.ViewHolder(view) {

    private val textView: TintTextView = view.findViewById(R.id.vkim_bot_button_text)
    private val linkView: ImageView = view.findViewById(R.id.vkim_ic_link)
    /**
     * Created once per holder and reused on every bind. Bounds are set here because
     * setCompoundDrawablesRelative draws a drawable with its existing bounds, here 24 dp square.
     */
    private val locationIcon =
        view.context.getDrawableCompat(R.drawable.ic_location_outline_28)!!.apply {
            setBounds(
                0,
                0,
                Screen.dp(24),
                Screen.dp(24)
            )
        }
    /**
     * Same sizing as locationIcon, for VkApps buttons.
     */
    private val servicesIcon =
        view.context.getDrawableCompat(R.drawable.ic_services_outline_28)!!.apply {
            setBounds(
                0,
                0,
                Screen.dp(24),
                Screen.dp(24)
            )
        }
    private val progressBar: View = view.findViewById(R.id.vkim_progress_bar)

    @ColorInt
    private fun resolveTextColor(context: Context, button: BotButton, wallpaper: Boolean): Int {
        val botButtonColor = when (button) {
            is BotButton.Text -> button.color
            is BotButton.VkPay -> ButtonColor.VKPAY
            else -> ButtonColor.DEFAULT
        }
        return when (botButtonColor) {
            ButtonColor.DEFAULT -> getButtonForegroundColor(context, wallpaper)
            ButtonColor.PRIMARY -> context.getAttrColor(R.attr.button_primary_foreground)
            else -> Color.WHITE
        }
    }

    @ColorInt
    private fun getButtonForegroundColor(context: Context, wallpaper: Boolean): Int {
        return if (wallpaper) {
            context.getAttrColor(R.attr.im_bubble_wallpaper_button_foreground)
        } else {
            context.getAttrColor(R.attr.im_bubble_button_foreground)
        }
    }

    /**
     * Colors without their own case, including DEFAULT, get a background that depends on whether
     * the dark theme is active.
     */
    private fun getBackgroundDrawable(color: ButtonColor, context: Context): Drawable {
        val resId = when (color) {
            ButtonColor.PRIMARY -> {
                R.drawable.vkim_bg_bot_button_primary
            }
            ButtonColor.POSITIVE -> {
                R.drawable.vkim_bg_bot_button_green
            }
            ButtonColor.NEGATIVE -> {
                R.drawable.vkim_bg_bot_button_red
            }
            ButtonColor.VKPAY -> {
                R.drawable.vkui_bg_button_vkpay
            }
            else -> {
                if (!VKThemeHelper.isDarkTheme()) {
                    R.drawable.vkui_bg_button_white
                } else {
                    R.drawable.vkui_bg_button_secondary
                }
            }
        }
        return context.getDrawableCompat(resId)!!
    }

    private fun applyBackground(view: View, button: BotButton, wallpaper: Boolean) {
        val color = when (button) {
            is BotButton.Text -> button.color
            is BotButton.VkPay -> ButtonColor.VKPAY
            else -> ButtonColor.DEFAULT
        }
        // Non-inline buttons always use the color's background, and inline buttons use it only
        // when they are colored. For example, an inline Link button (DEFAULT) on a wallpaper gets
        // the alternate bubble background, while a non-inline Link button gets the theme-based
        // background from getBackgroundDrawable.
        view.background = if (!button.isInline || color != ButtonColor.DEFAULT) {
            getBackgroundDrawable(color, view.context)
        } else if (wallpaper) {
            view.context.getDrawableCompat(R.drawable.vkim_bot_button_bg_alternate)
        } else {
            view.context.getDrawableCompat(R.drawable.vkim_bot_button_bg)
        }
    }

    private fun bindText(view: TintTextView, button: BotButton) {
        // Holders are reused, so most branches clear or replace the compound drawables. Without
        // this, a row that last showed a VkPay or Location icon would keep that icon when rebound
        // to a Text button.
        when (button) {
            is BotButton.Text -> {
                view.text = Emoji.getInstance().replaceEmoji(button.text)
                TextViewExt.clearCompoundDrawables(view)
            }
            is BotButton.Link -> {
                view.text = Emoji.getInstance().replaceEmoji(button.label)
                TextViewExt.clearCompoundDrawables(view)
            }
            is BotButton.VkPay -> {
                view.text = view.context.getString(R.string.vkim_botbutton_vkpay)
                TextViewExt.clearCompoundDrawables(view)
                TextViewExt.setEndDrawable(view, R.drawable.ic_vk_pay_white)
                view.setDrawableRightTint(Color.TRANSPARENT)
            }
            is BotButton.Callback -> {
                view.text = Emoji.getInstance().replaceEmoji(button.text)
            }
            is BotButton.Location -> {
                view.text = view.context.getString(R.string.vkim_botbutton_place)
                view.setCompoundDrawablesRelative(locationIcon, null, null, null)
                view.setDynamicDrawableTint(R.attr.accent)
            }
            is BotButton.VkApps -> {
                // A null label falls back to the generic VK Apps title.
                view.text = button.label ?: view.context.getString(R.string.vkim_botbutton_vkapps)
                view.setCompoundDrawablesRelative(servicesIcon, null, null, null)
                view.setDynamicDrawableTint(R.attr.accent)
            }
            else -> {
                view.text = view.context.getString(R.string.unavailable)
                TextViewExt.clearCompoundDrawables(view)
            }
        }
    }

    /**
     * While loading, the label is hidden and the whole row is disabled, so a disabled itemView
     * does not deliver taps to the click listener.
     */
    private fun setLoading(isLoading: Boolean) {
        textView.setVisible(!isLoading)
        progressBar.setVisible(isLoading)
        itemView.isEnabled = !isLoading
    }

    fun bind(button: BotButton, wallpaper: Boolean, position: Int, callback: BotKeyboardCallback) {
        val context: Context = textView.context
        val textColor: Int = resolveTextColor(context, button, wallpaper)
        linkView.setVisible(button is BotButton.Link)
        // The link indicator takes the same color as the text, so it matches every background
        // chosen below.
        linkView.imageTintList = ColorStateList.valueOf(textColor)
        bindText(textView, button)
        textView.setTextColor(textColor)
        applyBackground(itemView, button, wallpaper)
        // The position passed back is the one given at bind time, and the listener is replaced on
        // every bind.
        itemView.onClick {
            callback.onButtonClick(button, position)
        }
        // Buttons that are not Loadable are always shown in the idle state.
        setLoading((button as? BotButton.Loadable)?.isLoading ?: false)
    }

    fun unbind() {
        itemView.setOnClickListener(null)
    }
}
