/*
 * Hosts the comment composer's layout and turns its view events into WriteBarListener calls: the
 * stickers button, the send button, the IME send action and field focus each call one listener
 * method. Attachments are kept in items and mirrored one for one by rows in attachContainer.
 * Adding, tapping a row and clearing all update both and then report onAttachmentsChanged. The
 * other setters only store values, and with no listener set every event is dropped.
 */
package com.vtosters.lite.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.common.Attachment
import com.vk.extensions.setBackgroundAttr
import com.vk.navigation.ActivityLauncher
import com.vk.stickers.StickersView
import com.vk.stickers.keyboard.KeyboardPopup
import com.vtosters.lite.R
import com.vtosters.lite.attachments.PendingAttachment

/**
 * The bar a comment is written in: the text field, the stickers button (the anchor of the
 * stickers keyboard), the send button and the attachments picked for the comment (one row each,
 * a tap removes it). What happens on send, on the stickers button and when attachments change is
 * up to its [WriteBarListener].
 */
class WriteBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), KeyboardPopup.Listener {

    interface WriteBarListener {
        fun onExpand()

        fun onPopupClosed()

        fun onAttachmentsChanged()

        fun onStickersButtonClick()

        fun onSend(editable: Editable)

        /**
         * Returning true marks the IME send action as handled.
         */
        fun onSendAction(editable: Editable): Boolean

        /** True when the listener took [attachment] itself; else the bar adds it. */
        fun onAttachmentSelected(attachment: Attachment): Boolean
    }

    private var listener: WriteBarListener? = null
    private val editText: EditText
    private val attachContainer: LinearLayout
    /**
     * Same order as the rows in attachContainer.
     */
    private val items = ArrayList<Attachment>()

    /** The view the stickers keyboard opens from: the stickers button. */
    val emojiAnchor: View

    /** The post the comment is for. */
    var ownerId = 0
    var postId = 0
    private var asOwner = false
    private var attachLimit = 10
    private var graffitiAllowed = false
    private var locationAllowed = false
    private var stickersSuggestEnabled = false
    private var suggestListener: StickersView.Listener = StickersView.Listener.EMPTY
    private var launcher: ActivityLauncher? = null
    private var activity: Activity? = null

    init {
        orientation = VERTICAL
        // Inflated with attachToRoot true, so the layout's views are this bar's children before
        // the lookups below.
        LayoutInflater.from(context).inflate(R.layout.write_bar, this, true)
        editText = findViewById(R.id.edittext)
        attachContainer = findViewById(R.id.attach_container)
        emojiAnchor = findViewById(R.id.write_bar_stickers)
        emojiAnchor.setOnClickListener { listener?.onStickersButtonClick() }
        findViewById<View>(R.id.btn_send).setOnClickListener { listener?.onSend(editText.text) }
        // True only for the send action, and only when the listener handled it; otherwise false,
        // so the field's default editor-action handling runs.
        editText.setOnEditorActionListener { _, action, _ ->
            action == EditorInfo.IME_ACTION_SEND && listener?.onSendAction(editText.text) == true
        }
        // Only gaining focus is reported; losing it does nothing.
        editText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) listener?.onExpand() }
    }

    fun setWriteBarListener(listener: WriteBarListener?) {
        this.listener = listener
    }

    /** Where the bar's pickers open from. */
    fun setFragment(launcher: ActivityLauncher) {
        this.launcher = launcher
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /** At most [limit] attachments; [addAttachment] refuses more. */
    fun setAttachLimits(limit: Int) {
        attachLimit = limit
    }

    fun setGraffitiAllowed(allowed: Boolean) {
        graffitiAllowed = allowed
    }

    fun setLocationAllowed(allowed: Boolean) {
        locationAllowed = allowed
    }

    /** Whether the comment may go out on behalf of community [ownerId] (a negative id) when [asOwner]. */
    fun setupOwner(asOwner: Boolean, ownerId: Int) {
        // The flag is set only for a negative id: (true, -5) gives true, (true, 5) gives false.
        // The ownerId property is left as it is.
        this.asOwner = asOwner && ownerId < 0
    }

    fun addKeyListener(listener: OnKeyListener) {
        // An EditText holds one key listener, so this replaces any set earlier.
        editText.setOnKeyListener(listener)
    }

    val text: String
        get() = editText.text.toString()

    fun setText(text: String?) {
        editText.setText(text)
        // Puts the cursor after the last character.
        editText.setSelection(editText.length())
    }

    val attachments: List<Attachment>
        get() = ArrayList(items)

    fun addAttachment(attachment: Attachment) {
        // The limit is checked before the listener is asked. With the default limit of 10, a tenth
        // attachment is accepted but an eleventh is dropped without the listener seeing it. A
        // listener returning true keeps the attachment out of the bar.
        if (items.size >= attachLimit || listener?.onAttachmentSelected(attachment) == true) return
        items += attachment
        attachContainer.addView(TextView(context).apply {
            // The label is the class's simple name without the Attachment suffix, so
            // PhotoAttachment shows as Photo; the padding is in pixels.
            text = attachment.javaClass.simpleName.removeSuffix("Attachment")
            setPadding(0, 8, 0, 8)
            setOnClickListener {
                // Removes the first equal entry, which keeps items and rows equal in number even
                // when one attachment was added twice.
                items.remove(attachment)
                attachContainer.removeView(this)
                listener?.onAttachmentsChanged()
            }
        })
        listener?.onAttachmentsChanged()
    }

    fun clearAttachments() {
        // No change is reported when there was nothing to clear.
        if (items.isEmpty()) return
        items.clear()
        attachContainer.removeAllViews()
        listener?.onAttachmentsChanged()
    }

    /** Whether an attachment is still a file being uploaded. */
    fun hasPendingUploads(): Boolean = items.any { it is PendingAttachment<*> }

    /** Runs [onDone] once no attachment is being uploaded (this bar uploads none itself: at once, or [onCancel] while one is). */
    fun waitForUploads(onDone: Runnable, onCancel: Runnable) {
        if (hasPendingUploads()) onCancel.run() else onDone.run()
    }

    /** Whether typing an emoji offers the stickers it stands for (to [setAutoSuggestPopupListener]). */
    fun setStickersSuggestEnabled(enabled: Boolean) {
        stickersSuggestEnabled = enabled
    }

    fun setAutoSuggestPopupListener(listener: StickersView.Listener) {
        suggestListener = listener
    }

    /** The field's look as the layout gives it. */
    fun resetStyle() {
        findViewById<View>(R.id.write_bar_field).backgroundTintList = null
    }

    /** The field (view [fieldId]) takes the theme's background [backgroundAttr] in [color]. */
    fun setFieldStyle(fieldId: Int, backgroundAttr: Int, color: Int) {
        // An id not found in the bar leaves everything unchanged.
        val field = findViewById<View>(fieldId) ?: return
        field.setBackgroundAttr(backgroundAttr)
        field.backgroundTintList = ColorStateList.valueOf(color)
    }

    override fun onPopupClosed() {
        // Forwards the stickers keyboard's close to the listener.
        listener?.onPopupClosed()
    }
}
