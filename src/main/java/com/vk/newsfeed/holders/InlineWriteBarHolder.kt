/*
 * Shows an inline comment composer under a newsfeed post and keeps a per-post draft in
 * SerializerCache. Binding empties the in-memory draft and loads the cached one, and restoreDraft
 * then pushes it into the edit field and WriteBar. Text and attachment changes write the draft
 * back: typing is debounced by 160 ms, while focus loss, detach and attachment changes save at
 * once. Sending goes through WallAddComment, appends the returned comment and its author to the
 * post's CommentsActivity, and fires a newsfeed bus event. The sticker and emoji popup is reached
 * only through WriteBarCallbacks, whose listeners are pointed at this holder on a field tap or
 * stickers tap and cleared on bind.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import vkcore.helpers.common.dialogs.VKProgressDialog
import com.vk.core.events.NotificationListener
import com.vk.common.cache.SerializerCache
import com.vk.core.extensions.hasKey
import com.vk.core.extensions.isGone
import com.vk.core.extensions.withProgress as wrapProgress
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.util.TextWatcherAdapter
import com.vk.core.util.ThreadUtils
import com.vk.core.util.ToastUtils
import com.vk.core.util.toActivity
import com.vk.core.vc.KeyboardController
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.activities.Comment
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.stickers.StickerItem
import com.vk.extensions.dpToPx
import com.vk.extensions.isVisible
import com.vk.extensions.setBackgroundAttr
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import com.vk.navigation.ActivityLauncher
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.stickers.Stickers
import com.vk.stickers.StickersConfig
import com.vk.stickers.StickersView
import com.vk.stickers.keyboard.KeyboardPopup
import com.vk.wall.CommentDraft
import com.vtosters.lite.NewsComment
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.api.wall.WallAddComment
import com.vtosters.lite.attachments.GraffitiAttachment
import com.vtosters.lite.attachments.PendingAttachment
import com.vtosters.lite.attachments.PendingGraffitiAttachment
import com.vtosters.lite.attachments.StickerAttachment
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.ui.WriteBar
import com.vtosters.lite.upload.Upload
import com.vtosters.lite.upload.UploadListener
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import me.grishka.appkit.utils.V

/**
 * One object serves as click, attach-state and bus listener, so field taps, window attach and
 * detach, and draft events all run through this holder. Every callbacks call uses a safe call, so
 * with null callbacks the popup steps do nothing.
 */
class InlineWriteBarHolder(parentView: ViewGroup, launcher: ActivityLauncher, private val callbacks: WriteBarCallbacks?) : BaseNewsEntryHolder<Post>(R.layout.news_inline_write_bar, parentView), View.OnClickListener, View.OnAttachStateChangeListener, NotificationListener<String> {

    private val avatarView: VKImageView = itemView.findViewById(R.id.avatar)
    val writeBar: WriteBar = itemView.findViewById(R.id.write_bar)
    private val editText: EditText = writeBar.findViewById(R.id.edittext)
    private val attachContainer: View = writeBar.findViewById(R.id.attach_container)
    private val sendButton: View = writeBar.findViewById(R.id.btn_send)
    private val commentButton: View = writeBar.findViewById(R.id.comment)
    /**
     * True only while restoreDraft writes into the views, so the text watcher and attachment
     * listener do not save a half-restored draft.
     */
    private var restoringDraft: Boolean = false
    /**
     * Mutated in place: the text watcher, the attachment listener, loadDraft and clearDraft all
     * write into draft.comment rather than replacing the object.
     */
    var draft: CommentDraft = CommentDraft()
        private set

    private val itemHeight: Int
        get() = itemView.height

    init {
        commentButton.visibility = View.INVISIBLE
        // The field starts without focus, so a tap reaches onClick instead of raising the
        // keyboard; showKeyboard enables focus, and losing focus disables it again.
        editText.isFocusable = false
        editText.isFocusableInTouchMode = false
        editText.setOnClickListener(this)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)

        writeBar.setWriteBarListener(object : WriteBar.WriteBarListener {
            override fun onExpand() {
                showWriteBar()
            }

            override fun onPopupClosed() {
                // If the keyboard is still up, the user moved from the popup to typing, so the bar
                // stays expanded.
                if (!KeyboardController.isVisible) {
                    collapse()
                    // The keyboard is hidden here only when the window does not resize for the
                    // soft input.
                    if (parentView.context?.toActivity()?.window?.attributes?.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                        KeyboardUtils.hideKeyboard(parentView.context)
                    }
                }
            }

            override fun onAttachmentsChanged() {
                // Attachments that restoreDraft re-adds are already in the draft, so they are not
                // written back or saved.
                if (isRestoringDraft()) return
                draft.comment.attachments = writeBar.attachments
                // Removing the last attachment with blank text hides send and shrinks the margin
                // to 4 dp.
                if (isDraftEmpty) {
                    sendButton.setVisible(false)
                    updateSendMargins(true)
                }
                sendOrSaveDraft()
            }

            override fun onStickersButtonClick() {
                // Any open popup is dismissed first, then the popup listeners are pointed at this
                // bar before the emoji anchor is shown.
                this@InlineWriteBarHolder.callbacks?.onPopupDismissed()
                registerPopupListeners()
                this@InlineWriteBarHolder.callbacks?.showEmojiAnchor(writeBar.emojiAnchor)
                // On phones the list gets this item's position and height before the popup opens;
                // tablets skip this.
                if (!Screen.isTablet(parentView.context))
                    updateAnchorPosition()
                focusAndSelect(false)
                // Clears focus from any other view in the activity; the edit field keeps its own
                // focus.
                clearEditFocus()
            }

            override fun onSend(editable: Editable) {
                // With uploads still pending, submission waits behind a cancellable progress
                // dialog; otherwise it sends at once.
                if (writeBar.hasPendingUploads())
                    openSendProgress()
                else
                    submitComment()
            }

            override fun onSendAction(editable: Editable): Boolean {
                onSend(editable)
                // Returning true consumes the IME action.
                return true
            }

            override fun onAttachmentSelected(attachment: Attachment): Boolean {
                // Graffiti never enters the draft: a pending one is uploaded and then sent alone,
                // a finished one is sent at once, and both return true. Any other attachment
                // returns false, which leaves WriteBar to add it, and the bar expands with send
                // shown and the 52 dp margin.
                if (attachment is PendingGraffitiAttachment) {
                    uploadAttachment(attachment)
                } else if (attachment is GraffitiAttachment) {
                    sendAttachment(attachment)
                } else {
                    avatarView.setVisible(false)
                    commentButton.setVisible(true)
                    commentButton.isEnabled = true

                    updateSendMargins(false)
                    sendButton.setVisible(true)

                    return false
                }
                return true
            }
        })

        writeBar.setFragment(launcher)
        // Allows at most two attachments per comment.
        writeBar.setAttachLimits(2)
        writeBar.setGraffitiAllowed(true)
        writeBar.setLocationAllowed(false)
        parentView.context?.toActivity()?.let { writeBar.setActivity(it) }
        writeBar.setBackgroundAttr(R.attr.background_content)

        itemView.findViewById<View>(R.id.container).apply {
            // The avatar's start margin is the larger of 16 dp and the content inset, and any
            // inset beyond 16 dp becomes equal side padding. Inset 20 dp gives a 20 dp margin and
            // 4 dp padding; inset 12 dp gives a 16 dp margin and no padding.
            val inset = resources.getDimensionPixelSize(R.dimen.post_content_inset)
            (avatarView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                marginStart = Math.max(resources.dpToPx(16f), inset)
            }
            val extraMargin = Math.max(0, inset - resources.dpToPx(16f))
            setPadding(extraMargin, 0, extraMargin, 0)
        }
        (editText.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            marginStart = resources.dpToPx(8f)
        }
        editText.setHint(R.string.write_something)
        editText.includeFontPadding = false
        editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            // On focus loss, collapse gets false because focus is already gone. The field then
            // loses focusability so the next tap reaches onClick, and the draft is saved without
            // waiting for the debounce.
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    showWriteBar()
                } else {
                    collapse(false)
                    editText.isFocusable = false
                    editText.isFocusableInTouchMode = false
                    applyTheme()
                    sendOrSaveDraft()
                }
            }
        }
        writeBar.addKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && this@InlineWriteBarHolder.callbacks?.isPopupShowing() == true) {
                if (event.action == KeyEvent.ACTION_UP)
                    this@InlineWriteBarHolder.callbacks?.hideStickersKeyboard(writeBar.emojiAnchor)
                true
            } else
                false
        })
        editText.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // Blank text drops the reply target, so clearing the field turns a reply into a
                // plain comment. Send visibility follows the whole draft, so attachments alone
                // keep it shown.
                val isEmptyText = s.isBlank()
                draft.comment.text = s.toString()
                if (isEmptyText) {
                    draft.comment.replyToCommentId = 0
                } else {
                    showWriteBar()
                }
                val isEmpty = isDraftEmpty
                updateSendMargins(isEmpty)
                sendButton.setVisible(!isEmpty)
                // Each keystroke restarts the 160 ms timer, so a burst of typing saves once.
                if (!isRestoringDraft())
                    debounceUpdate()
            }
        })

        // Stops the IME from opening its full-screen extract editor in landscape.
        editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        // Bus listeners are added on attach and removed on detach.
        itemView.addOnAttachStateChangeListener(this)

        (writeBar.findViewById<View>(R.id.hairline).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            topMargin = resources.dpToPx(8f)
        }
    }

    /**
     * Dismisses the popup and replaces every popup listener with null or EMPTY, so sticker and key
     * events stop reaching this holder until it registers again.
     */
    private fun clearCallbacks() {
        callbacks?.onPopupDismissed()
        callbacks?.setStickersListener(StickersView.Listener.EMPTY)
        callbacks?.setAnchorView(null)
        callbacks?.setKeyboardPopupListener(null)
    }

    /**
     * Needs a bound item and throws before bind. The same post always yields the same key, and bus
     * notifications are matched against it.
     */
    private fun draftKey(): String = "comments:draft:${item!!.getItemKey()}"

    /**
     * Whitespace-only text counts as empty, and so do null text and null attachments.
     */
    private val isDraftEmpty: Boolean
        get() = ((draft.comment.text?.isBlank() ?: true) && (draft.comment.attachments?.isEmpty() ?: true))


    /**
     * Loaded fields are copied into the existing draft. restoreDraft runs from the completion
     * callback; the error callback does nothing, so a failed load leaves the views as bind set
     * them.
     */
    private fun loadDraft() {
        val key = draftKey()
        SerializerCache.load<CommentDraft>(key)
                .subscribe(Consumer {
                    // the holder may have been rebound to another post meanwhile
                    if (key.contains(item!!.getItemKey().toString())) {
                        draft.comment.text = it.comment.text
                        draft.comment.attachments = it.comment.attachments
                        draft.comment.replyToCommentId = it.comment.replyToCommentId
                    }
                }, Consumer<Throwable> { }, Action { restoreDraft() })
    }

    private fun saveDraft() {
        // The saved value takes its attachments from the write bar at save time, not from those
        // last recorded in draft.
        SerializerCache.save(draftKey(), draft.copy().apply { comment.attachments = writeBar.attachments })
    }

    private fun submitComment() {
        // trim leading & trailing whitespace
        val text = writeBar.text.replace("\\*((?:id|club)[0-9-]+) \\(([^\\)]+)\\)".toRegex(), "[$1|$2]")
        var st = 0
        var et = text.length - 1
        var startFound = false
        // Example: "  hi " has length 5. st moves to 2 at 'h', then et steps back from 4 to 3 at
        // 'i', which gives "hi". Whitespace-only text leaves st past et, giving an empty string,
        // which sendComment drops unless there are attachments.
        while (st <= et) {
            val c = text[if (startFound) et else st]
            if (!startFound) {
                if (c <= ' ')
                    ++st
                else
                    startFound = true
            } else {
                if (c <= ' ')
                    --et
                else
                    break
            }
        }
        sendComment(text.subSequence(st, et + 1).toString(), writeBar.attachments, true)
    }

    private fun sendOrSaveDraft() {
        // Cancels any pending debounced save, so an older scheduled run does not follow this one.
        ThreadUtils.removeCallbacks(pendingUpdate)
        if (isDraftEmpty)
            deleteDraftFromCache()
        else
            saveDraft()
    }

    private fun showKeyboard() {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        // The keyboard is requested only if the field actually took focus.
        if (editText.requestFocus())
            (itemView.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    private val pendingUpdate: Runnable = Runnable { sendOrSaveDraft() }

    private fun debounceUpdate() {
        ThreadUtils.removeCallbacks(pendingUpdate)
        ThreadUtils.postDelayed(pendingUpdate, 160L)
    }

    private fun openSendProgress() {
        val pd = VKProgressDialog(itemView.context)
        pd.setMessage(getString(R.string.sending))
        pd.setCancelable(true)
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        // On success the dialog closes and submission runs again with the uploads finished. Cancel
        // only closes the dialog, leaving text and attachments in the bar.
        val onSuccess = Runnable {
            ViewUtils.dismissSafely(pd)
            submitComment()
        }
        val onCancel = Runnable { ViewUtils.dismissSafely(pd) }
        writeBar.waitForUploads(onSuccess, onCancel)
    }

    private fun sendAttachment(attachment: Attachment) {
        // The attachment is sent on its own with empty text; clearInput false leaves the typed
        // draft untouched.
        sendComment("", listOf(attachment), false)
    }

    private fun uploadAttachment(attachment: PendingAttachment<*>) {
        val pd = VKProgressDialog(itemView.context)
        pd.setMessage(getString(R.string.sending))
        pd.setCancelable(true)
        pd.setCanceledOnTouchOutside(false)
        pd.show()
        // The listener is registered before the task starts. Cancelling the dialog unregisters it
        // and cancels the upload, while the done and failure paths first remove that cancel
        // listener and then dismiss.
        val listener = UploadListener(attachment.uploadId, object : UploadListener.Callback {
            override fun onUploadProgress(taskId: Int, target: Int, id: Int) {

            }

            override fun onUploadDone(taskId: Int, attachment: Attachment) {
                pd.setOnCancelListener(null)
                ViewUtils.dismissSafely(pd)

                sendAttachment(attachment)
            }

            override fun onUploadFailed(taskId: Int, attachment: Attachment) {
                pd.setOnCancelListener(null)
                ViewUtils.dismissSafely(pd)
                ToastUtils.showToast(R.string.error)
            }
        })
        val task = attachment.createUploadTask()
        pd.setOnCancelListener(DialogInterface.OnCancelListener {
            listener.unregister()
            Upload.cancel(task)
        })
        listener.register()
        Upload.start(task)
    }

    private fun sendComment(text: String, attachments: List<Attachment>, clearInput: Boolean) {
        // With no text and no attachments, no request is made.
        if (text.isEmpty() && attachments.isEmpty())
            return
        // A ref starting with "feed" gives feed_inline, exactly "discover_full" gives
        // discover_inline, and anything else, null included, gives wall_inline.
        val type = when {
            ref?.startsWith("feed") == true -> "feed_inline"
            "discover_full" == ref -> "discover_inline"
            else -> "wall_inline"
        }
        // The reply target is read from the draft, so it applies to sticker and graffiti sends as
        // well. The error consumer does nothing, which leaves the draft and input as they were.
        WallAddComment.create(item, text, draft.comment.replyToCommentId, attachments, 0, false, false, type, 0L)
                ?.toUiObservable()?.wrapProgress(itemView.context)?.subscribe(Consumer<NewsComment> { resp ->

                    val comment = Comment(resp.getId(), text = resp.text, attachments = resp.attachments).apply {
                        uid = resp.uid
                        time = resp.time
                        canEdit = resp.canEdit
                    }

                    (item?.activity as? CommentsActivity)?.let { activity ->
                        activity.comments?.add(comment)
                        // The author is added only when owners has no entry for that uid, so an
                        // existing entry is kept.
                        activity.owners?.apply {
                            if (!hasKey(comment.uid)) {
                                put(comment.uid, Owner().apply {
                                    uid = resp.uid
                                    name = resp.userName
                                    photo = resp.userPhoto
                                })
                            }
                        }
                    }
                    // Only typed sends clear the text, the attachments and the cached draft;
                    // sticker and graffiti sends keep them.
                    if (clearInput) {
                        clearDraft()
                        deleteDraftFromCache()
                        writeBar.setText("")
                        writeBar.clearAttachments()
                    }
                    // Deferred to the item view's message queue, then hides both the soft keyboard
                    // and the sticker popup.
                    itemView.post {
                        KeyboardUtils.hideKeyboard(itemView.context)
                        callbacks?.hideStickersKeyboard(writeBar.emojiAnchor)
                    }
                    // Event 112 fires with the post after every successful send, whatever the
                    // source.
                    NewsfeedController.eventBus().fire(112, item)
                }, Consumer<Throwable> { })
    }

    /**
     * Sets the right margin in LTR and the left in RTL: 4 dp when the draft is empty, 52 dp
     * otherwise, matching whether the send button is shown.
     */
    private fun updateSendMargins(isEmpty: Boolean) {
        (attachContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
            if (attachContainer.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                lp.rightMargin = if (isEmpty) resources.dpToPx(4f) else resources.dpToPx(52f)
            } else {
                lp.leftMargin = if (isEmpty) resources.dpToPx(4f) else resources.dpToPx(52f)
            }
        }
    }

    private val stickersListener: StickersView.Listener = object : StickersView.Listener {
        override fun onStickerSelected(packId: Int, item: StickerItem, referrer: String) {
            // A selected sticker is sent at once as its own comment, independent of the typed
            // text.
            sendAttachment(StickerAttachment().apply {
                id = item.getId()
                imageUrl = item.getImageUrl(StickersConfig.STICKER_SIZE)
                animationUrl = item.animationUrl
                this.packId = packId
                this.referrer = referrer
                animated = !Stickers.isAnimationDisabled()
            })
        }

        override fun onEmojiSelected(item: String) {
            // The emoji goes in at the selection end, and the cursor moves past it: selection end
            // 3 and a two-character emoji leave the cursor at 5.
            val pos = editText.selectionEnd
            val stringToInsert = item
            editText.text.insert(pos, stringToInsert)
            val newPos = pos + stringToInsert.length
            if (editText.length() >= newPos)
                editText.setSelection(newPos, newPos)
            callbacks?.onStickersClosed()
        }

        override fun onBackspace() {
            // Backspace is sent as a DEL key down, so the field deletes as it would for a typed
            // key.
            editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }
    }


    /**
     * Turns on sticker suggestions and points the suggestion popup and the host popup at this
     * holder; applyTheme turns suggestions off again.
     */
    private fun registerPopupListeners() {
        writeBar.setStickersSuggestEnabled(true)
        writeBar.setAutoSuggestPopupListener(stickersListener)
        callbacks?.setStickersListener(stickersListener)
        callbacks?.setAnchorView(writeBar.emojiAnchor)
        callbacks?.setKeyboardPopupListener(writeBar)
    }

    private fun restoreDraft() {
        // The flag stays set across setText and the attachment calls so their listeners do not
        // save. The text watcher still runs, though: it expands the bar for nonblank text and
        // resets the reply id for blank text.
        restoringDraft = true
        val text = draft.comment.text
        editText.setText(text)
        // Read after setText has updated draft text through the watcher; attachments come from
        // draft, so this reflects the full draft.
        val isEmpty = isDraftEmpty
        writeBar.clearAttachments()
        draft.comment.attachments?.forEach {
            writeBar.addAttachment(it)
        }
        avatarView.scaleX = 1f
        avatarView.scaleY = 1f
        avatarView.setVisible(isEmpty)
        commentButton.isEnabled = !isEmpty
        commentButton.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        sendButton.setVisible(!isEmpty)
        updateSendMargins(isEmpty)
        // Moves the cursor to the end without raising the keyboard.
        focusAndSelect(false)
        restoringDraft = false
    }

    private fun clearDraft() {
        draft.comment.let {
            it.text = ""
            it.attachments = null
            it.replyToCommentId = 0
        }
        // The reply target is cleared as well, not only the comment fields.
        draft.replyComment = null
    }

    private fun clearEditFocus() {
        val cf = (itemView.context?.toActivity())?.currentFocus
        if (cf != editText && cf != null)
            cf.clearFocus()
    }

    private fun deleteDraftFromCache() {
        SerializerCache.remove(draftKey())
    }

    /**
     * Drops popup listeners, points the write bar at the post's owner, and resets to the collapsed
     * look with an empty in-memory draft. The cached draft then reaches the views through
     * loadDraft and restoreDraft.
     */
    override fun bind(item: Post) {
        clearCallbacks()
        with(writeBar) {
            setupOwner(true, item.ownerId)
            ownerId = item.ownerId
            postId = item.postId
        }
        val photo = VKAccountManager.getCurrent().photo
        // Shows the current account's photo; a null or empty photo clears the image.
        if (photo != null && photo.isNotEmpty()) {
            avatarView.load(photo)
        } else {
            avatarView.clear()
        }
        avatarView.setVisible(true)
        commentButton.isEnabled = false
        commentButton.visibility = View.INVISIBLE
        clearDraft()
        loadDraft()
    }

    fun focusAndSelect(showKeyboard: Boolean = false) {
        if (showKeyboard)
            showKeyboard()

        // Always puts the cursor at the end of the text.
        editText.setSelection(editText.length())
    }

    fun collapse(clearFocus: Boolean = true) {
        // Returns to the avatar only when the bar is expanded and the draft is empty; a non-empty
        // draft keeps the bar expanded.
        if (avatarView.isGone() && isDraftEmpty) {
            val animDur = itemView.resources.getInteger(android.R.integer.config_shortAnimTime)
            commentButton.isEnabled = false
            V.setVisibilityAnimated(avatarView, View.VISIBLE, true, animDur)
            commentButton.visibility = View.INVISIBLE
        }
        if (clearFocus && editText.hasFocus())
            editText.clearFocus()
    }

    override fun onClick(v: View) {
        // A field tap reports the layout, takes focus with the keyboard and claims the popup
        // listeners, in that order.
        if (v == editText) {
            updateAnchorPosition()
            showKeyboard()
            registerPopupListeners()
        }
    }

    override fun onViewAttachedToWindow(v: View?) {
        // Focusability is reset on every attach, so the first tap goes to onClick.
        editText.isFocusable = false
        editText.isFocusableInTouchMode = false
        NewsfeedController.eventBus().addListener(122, this)
        NewsfeedController.eventBus().addListener(123, this)
    }

    override fun onViewDetachedFromWindow(v: View?) {
        // Saves at once, closes the popup and removes this listener from every bus event.
        sendOrSaveDraft()
        callbacks?.hideStickersKeyboard(writeBar.emojiAnchor)
        NewsfeedController.eventBus().removeListener(this)
    }

    override fun onNotification(eventId: Int, operationId: Int, extra: String?) {
        // Events whose extra is not this post's draft key are ignored. Event 122 reloads from the
        // cache; event 123 empties the draft and shows that empty state, without touching the
        // cache.
        if (draftKey() != extra) return
        when (eventId) {
            122 -> loadDraft()
            123 -> {
                clearDraft()
                restoreDraft()
            }
        }
    }

    fun showWriteBar() {
        // The avatar fades out, and the comment button fades in after 80% of the short animation
        // time; for example, 200 ms gives a 160 ms delay. If the avatar is already hidden, the
        // button is simply shown.
        if (avatarView.isVisible()) {
            val animDur = itemView.resources.getInteger(android.R.integer.config_shortAnimTime)
            commentButton.isEnabled = true
            V.setVisibilityAnimated(avatarView, View.GONE, true, animDur)
            itemView.postDelayed({
                V.setVisibilityAnimated(commentButton, View.VISIBLE, true, animDur)
            }, Math.floor((animDur * 0.8f).toDouble()).toLong())
        } else {
            commentButton.visibility = View.VISIBLE
        }
    }

    fun isRestoringDraft(): Boolean {
        return restoringDraft
    }

    /**
     * Restores the default field style, with a background that depends on MilkshakeHelper, and
     * turns sticker suggestions off until registerPopupListeners runs again.
     */
    fun applyTheme() {
        writeBar.resetStyle()
        writeBar.setFieldStyle(2131365877, R.attr.write_bar_field_background, VKThemeHelper.resolveColor(if (MilkshakeHelper.isEnabled()) R.attr.field_background else R.attr.background_field_outline))
        writeBar.setStickersSuggestEnabled(false)
        writeBar.setAutoSuggestPopupListener(StickersView.Listener.EMPTY)
    }

    /**
     * Reports the adapter position and current height; the height is 0 before the item has been
     * laid out.
     */
    fun updateAnchorPosition() = callbacks?.onLayoutChanged(layoutPosition, itemHeight)

    /**
     * Implemented by the host that owns the sticker and emoji popup; hideStickersKeyboard's anchor
     * defaults to null.
     */
    interface WriteBarCallbacks {
        fun onLayoutChanged(position: Int, height: Int)
        fun setKeyboardPopupListener(listener: KeyboardPopup.Listener?)
        fun setStickersListener(listener: StickersView.Listener)
        fun onPopupDismissed()
        fun setAnchorView(view: View?)
        fun isPopupShowing(): Boolean
        fun hideStickersKeyboard(anchor: View? = null): Boolean
        fun showEmojiAnchor(anchor: View)
        fun onStickersClosed()
    }
}
