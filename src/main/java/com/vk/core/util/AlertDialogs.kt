/*
 * Collects titles and actions in two parallel lists and turns them into a VkAlertDialog whose rows
 * map one-to-one to the actions.
 */
package com.vk.core.util

import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import com.vk.core.dialogs.alert.VkAlertDialog

/** A dialog of actions: one row each, its title a string resource; a tap runs the action. */
object AlertDialogs {
    @JvmStatic
    fun builder(context: Context) = Builder(context)

    class Builder(private val context: Context) {
        private val titles = ArrayList<CharSequence>()
        private val actions = ArrayList<Runnable>()

        // The title is resolved to text at once and stored at the same index as its action, so
        // `which` in build finds the matching action.
        fun addItem(@StringRes title: Int, action: Runnable): Builder = apply {
            titles.add(context.getString(title))
            actions.add(action)
        }

        // toTypedArray copies the titles, so items added after build don't reach this dialog.
        fun build(): Dialog = VkAlertDialog.Builder(context)
            .setItems(titles.toTypedArray()) { _, which -> actions[which].run() }
            .create()
    }
}
