/*
 * Shows an input dialog for a source link, sends the entered link to the server in a
 * CheckCopyrightRequest, and reports a successful check to a LinkListener. showDialog must run
 * first, because it stores the dialog and the text view that the text watcher and the request code
 * read. Confirming the dialog passes the text to checkCopyright, which subscribes with a progress
 * indicator. Success calls the listener and dismisses the dialog, and API errors are shown as
 * toasts. Subscriptions pile up in one CompositeDisposable until dispose is called.
 */
package com.vk.newsfeed.posting.copyright

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.requests.copyright.CheckCopyrightRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.withProgress
import com.vk.core.util.ToastUtils
import com.vtosters.lite.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class CopyrightPostingController(private val listener: LinkListener?) {

    /**
     * Holds every request subscription until dispose() clears them all together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Replaced on each showDialog call and read by the success path and hideDialog.
     */
    private var dialog: AlertDialog? = null
    /**
     * Captured from the builder in showDialog; its context is also the only context checkCopyright
     * can use.
     */
    private var linkView: TextView? = null

    /**
     * Keeps the view's enabled state in step with the input, so an empty field leaves it disabled.
     */
    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(editable: Editable) {}

        // A null sequence becomes "", which disables the view.
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            linkView?.isEnabled = isNotEmpty(sequence?.toString().orEmpty())
        }
    }

    /**
     * Receives the dialog's current input text, which becomes the link to check.
     */
    private val confirmListener: (DialogInterface, CharSequence) -> Unit = { _, sequence ->
        checkCopyright(sequence.toString())
    }

    /**
     * Runs one server check per confirm, so repeated confirms start parallel requests.
     */
    private fun checkCopyright(link: String) {
        val observable = CheckCopyrightRequest(link).toObservable()
        // When linkView or its context is null, nothing is subscribed and neither the listener nor
        // a toast is ever reached.
        linkView?.context?.let { context ->
            val disposable = observable.withProgress(context)
                    .subscribe(Consumer {
                        // The listener gets the exact string the user entered, not a value from
                        // the response.
                        listener?.onLinkChecked(link)
                        dialog?.dismiss()
                    }, Consumer { e ->
                        if (e is VKApiExecutionException) {
                            // Known API error codes get a localized message
                            when (e.code) {
                                // Each listed code maps to a string resource id; any other code
                                // maps to -1, which the block below tests for. Errors that are not
                                // VKApiExecutionException show no message.
                                3101 -> R.string.postponed_is_yet_published
                                3102 -> R.string.copyright_reject_album
                                else -> -1
                            }.let {
                                if (it != -1) {
                                    ToastUtils.showToast(linkView?.context?.getString(it))
                                } else {
                                    ToastUtils.showToast(e.errorMsg)
                                }
                                ToastUtils.showToast(if (it != -1) linkView?.context?.getString(it) else e.message)
                            }
                        }
                    })
            // Kept so that dispose() can cancel the request if it is still running.
            disposables.add(disposable)
        }
    }

    companion object {
        /**
         * Shared by the watcher and showDialog so that both decide enabled state by the same rule.
         */
        fun isNotEmpty(s: String): Boolean {
            return s.isNotEmpty()
        }
    }

    /**
     * Hides the dialog without dismissing it, so the dialog reference stays set.
     */
    fun hideDialog() {
        dialog?.hide()
    }

    /**
     * A preset link opens the dialog in "check" mode; a null or empty one opens it in "add" mode
     * with a different title and button.
     */
    fun showDialog(context: Context, presetLink: String? = null) {
        var confirmButtonText = R.string.action_check
        var textInputHint = R.string.copyright_value_linking
        if (presetLink.isNullOrEmpty()) {
            textInputHint = R.string.add_source_link_hint
            confirmButtonText = R.string.button_add
        }

        dialog = VkAlertDialog.Builder(context)
                .asInputBuilder()
                .setTitle(textInputHint)
                .setHint(R.string.copyright_value_hint)
                .setEditTextBuilder { editText, textView ->
                    textView.isEnabled = isNotEmpty(presetLink.orEmpty())
                    // Saved before any typing, so the watcher and checkCopyright can reach this
                    // view.
                    linkView = textView
                    // The watcher fires only on changes, which is why the line above sets the
                    // initial enabled state from the preset.
                    editText.addTextChangedListener(textWatcher)
                    editText.minLines = 1
                    // Puts the cursor after the preset text; for example, a 20-character link
                    // gives selection 20.
                    if (!presetLink.isNullOrEmpty()) {
                        editText.setSelection(presetLink.length)
                    }
                }
                .setInitialText(presetLink.orEmpty())
                .setPositiveButton(confirmButtonText, confirmListener, false)
                .show()
    }

    fun setLinkViewEnabled(enable: Boolean) {
        linkView?.isEnabled = enable
    }

    /**
     * CompositeDisposable stays disposed after this call, and any request added later is disposed
     * at once, so the controller should not be reused.
     */
    fun dispose() {
        disposables.dispose()
    }


    /**
     * Called only after the server accepts the link.
     */
    interface LinkListener {
        fun onLinkChecked(link: String)
    }
}
