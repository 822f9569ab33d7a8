/*
 * Shows action menus for text spans (URLs, emails, hashtags, phone numbers and numbers), with one
 * dialog field per kind. Each show method returns early if its kind is already open. It then
 * builds a popup through createPopup whose title is the span text and whose options are localized
 * labels. onOptionClick maps the chosen index to the matching caller callback and passes the span
 * text back. The popup's onDismiss clears the field first and then calls the caller's onDismiss.
 * Kinds are independent, so menus of different kinds can be open together.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import androidx.annotation.UiThread
import com.vk.core.extensions.isShowing
import com.vk.im.ui.R
/** Spans related dialogs */
@UiThread
class DelegateSpans(private val context: Context, scheduler: PopupScheduler) {
    /**
     * Each field is non-null only between its show call and the popup's onDismiss callback.
     */
    private var urlDialog: Dialog? = null
    private var emailDialog: Dialog? = null
    private var hashtagDialog: Dialog? = null
    private var phoneDialog: Dialog? = null
    private var numbersDialog: Dialog? = null

    /**
     * Closes the menu of every kind; null fields are skipped.
     */
    fun dismissAll() {
        dismissUrlActions()
        dismissEmailActions()
        dismissHashtagActions()
        dismissPhoneActions()
        dismissNumbersActions()
    }

    /**
     * Index 0 is write and index 1 is copy, matching the order of the options list; for example,
     * picking the second entry calls onCopy with the email. A null action makes its option do
     * nothing.
     */
    fun showEmailActions(email: String, onWrite: ((email: String) -> Unit)?, onCopy: ((email: String) -> Unit)?, onDismiss: () -> Unit) {
        if (isEmailActionsShowing()) return

        emailDialog = context.createPopup(title = email,
                options = listOf(context.getString(R.string.vkim_msg_list_link_option_write),
                        context.getString(R.string.vkim_msg_list_link_option_copy)),
                onOptionClick = {
                    when (it) {
                        0 -> onWrite?.invoke(email)
                        1 -> onCopy?.invoke(email)
                    }
                },
                onDismiss = {
                    emailDialog = null
                    onDismiss.invoke()
                }
        ).show()
    }

    /**
     * Only a copy option exists, so index 0 is the sole case handled. onDismiss is required here,
     * unlike in showUrlActions.
     */
    fun showNumbersActions(numbers: String, onCopy: ((numbers: String) -> Unit)?, onDismiss: () -> Unit) {
        if (isNumbersActionsShowing()) return

        numbersDialog = context.createPopup(title = numbers,
                options = listOf(context.getString(R.string.vkim_msg_list_link_option_copy)),
                onOptionClick = {
                    when (it) {
                        0 -> onCopy?.invoke(numbers)
                    }
                },
                onDismiss = {
                    numbersDialog = null
                    onDismiss.invoke()
                }
        ).show()
    }

    /**
     * Options are open and then copy, so index 1 calls onCopy with the hashtag.
     */
    fun showHashtagActions(hashtag: String, onOpen: ((hashtag: String) -> Unit)?, onCopy: ((hashtag: String) -> Unit)?, onDismiss: () -> Unit) {
        if (isHashtagActionsShowing()) return

        hashtagDialog = context.createPopup(title = hashtag,
                options = listOf(context.getString(R.string.vkim_msg_list_link_option_open),
                        context.getString(R.string.vkim_msg_list_link_option_copy)),
                onOptionClick = {
                    when (it) {
                        0 -> onOpen?.invoke(hashtag)
                        1 -> onCopy?.invoke(hashtag)
                    }
                },
                onDismiss = {
                    hashtagDialog = null
                    onDismiss.invoke()
                }
        ).show()
    }

    /**
     * Index 0 passes the phone text to onCall and index 1 passes it to onCopy. The field is reset
     * before the caller's onDismiss runs, so that callback can show the menu again without being
     * stopped by the guard.
     */
    fun showPhoneActions(phone: String, onCall: ((phone: String) -> Unit)?, onCopy: ((phone: String) -> Unit)?, onDismiss: () -> Unit) {
        if (isPhoneActionsShowing()) return

        phoneDialog = context.createPopup(title = phone,
                options = listOf(context.getString(R.string.vkim_msg_list_link_option_call),
                        context.getString(R.string.vkim_msg_list_link_option_copy)),
                onOptionClick = {
                    when (it) {
                        0 -> onCall?.invoke(phone)
                        1 -> onCopy?.invoke(phone)
                    }
                },
                onDismiss = {
                    phoneDialog = null
                    onDismiss();
                }
        ).show()
    }

    /**
     * This is the only show method whose onDismiss is nullable, so it is invoked with ?. and may
     * do nothing.
     */
    fun showUrlActions(url: String, onOpen: ((url: String) -> Unit)?, onCopy: ((url: String) -> Unit)?, onDismiss: (() -> Unit)?) {
        if (isUrlActionsShowing()) return

        urlDialog = context.createPopup(title = url,
                options = listOf(context.getString(R.string.vkim_msg_list_link_option_open),
                        context.getString(R.string.vkim_msg_list_link_option_copy)),
                onOptionClick = {
                    when (it) {
                        0 -> onOpen?.invoke(url)
                        1 -> onCopy?.invoke(url)
                    }
                },
                onDismiss = {
                    urlDialog = null
                    onDismiss?.invoke();
                }
        ).show()
    }

    /**
     * Each dismiss method is a no-op while its field is null.
     */
    fun dismissUrlActions() {
        urlDialog?.dismiss()
    }

    fun dismissEmailActions() {
        emailDialog?.dismiss()
    }

    fun dismissHashtagActions() {
        hashtagDialog?.dismiss()
    }

    fun dismissPhoneActions() {
        phoneDialog?.dismiss()
    }

    fun dismissNumbersActions() {
        numbersDialog?.dismiss()
    }

    /**
     * These status checks serve as the show methods' guards against opening a second menu of the
     * same kind.
     */
    fun isEmailActionsShowing() = emailDialog.isShowing()
    fun isHashtagActionsShowing() = hashtagDialog.isShowing()
    fun isPhoneActionsShowing() = phoneDialog.isShowing()
    fun isNumbersActionsShowing() = numbersDialog.isShowing()
    fun isUrlActionsShowing() = urlDialog.isShowing()
}
