/*
 * Produces the dialog header title by formatting the dialog's display name from its profiles and
 * then replacing emoji in the result, on the UI thread.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import android.content.Context
import androidx.annotation.UiThread
import com.vk.emoji.Emoji
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DisplayNameFormatter

@UiThread
class TitleFormatter(context: Context) {
    fun formatTitle(dialog: Dialog, profiles: ProfilesSimpleInfo): CharSequence {
        return emoji.replaceEmoji(formatter.formatDialog(dialog, profiles))
    }

    private val formatter = DisplayNameFormatter(context, R.string.vkim_loading)
    private val emoji = Emoji.getInstance()
}
