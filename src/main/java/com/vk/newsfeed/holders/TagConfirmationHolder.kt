/*
 * Shows a card asking the user to confirm or remove a photo tag, with the tagging user's avatar
 * and a sentence linking to their profile. bind stores the TagConfirmation from the display item's
 * extra, and onBind builds the card only from that stored value. Each button sends its photos API
 * request through withProgress. On success the holder runs the optional remove callback, sends a
 * photo-removed broadcast and lowers the shared photo-tags menu counter by one. API execution
 * errors are shown to the user.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.vk.api.base.ApiUtils
import com.vk.api.photos.PhotosConfirmTag
import com.vk.api.photos.PhotosRemoveTag
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.common.links.LinkParser
import com.vk.core.extensions.withProgress
import com.vk.core.ui.Font
import com.vk.core.view.links.LinkedTextView
import com.vk.dto.newsfeed.TagConfirmation
import com.vk.dto.newsfeed.entries.Photos
import com.vk.extensions.findView
import com.vk.imageloader.view.VKCircleImageView
import com.vk.medianative.R
import com.vtosters.lite.LinkSpan
import com.vtosters.lite.MenuCountersState
import com.vtosters.lite.ui.posts.PostDisplayItem
import io.reactivex.functions.Consumer

/**
 * The holder is its own click listener for both buttons, and onClick tells them apart by
 * reference.
 */
class TagConfirmationHolder(parent: ViewGroup) : BaseNewsEntryHolder<Photos>(2131559548, parent), View.OnClickListener {
    private val avatar: VKCircleImageView = itemView.findView(R.id.avatar)
    private val text: LinkedTextView = itemView.findView(R.id.text)
    private val confirmButton: Button = itemView.findView(R.id.confirm_button)
    private val removeButton: Button = itemView.findView(R.id.remove_button)

    /**
     * Replaced on every bind; when the extra is not a TagConfirmation this is null, onBind sets no
     * text and both button actions do nothing.
     */
    private var confirmation: TagConfirmation? = null
    /**
     * Set by the owner through setRemoveCallback and run after each successful confirm or remove,
     * before the broadcast is sent.
     */
    private var removeCallback: Runnable? = null

    init {
        confirmButton.setOnClickListener(this)
        removeButton.setOnClickListener(this)
    }

    /**
     * The callback runs even if confirmation is null, but the broadcast needs it for the photo id;
     * only receivers holding the given permission get the intent.
     */
    private fun sendPhotoRemovedBroadcast(context: Context) {
        removeCallback?.run()
        confirmation?.let {
            val photoRemovedIntent = Intent("com.vkontakte.android.PHOTO_REMOVED")
            photoRemovedIntent.putExtra("aid", -9000)
            photoRemovedIntent.putExtra("pid", it.photo.id)
            context.sendBroadcast(photoRemovedIntent, "com.vtosters.lite.permission.ACCESS_DATA")
        }
    }

    /**
     * The photo argument is unused. The sentence comes from one of two string resources chosen by
     * the profile's female flag and filled with markup such as "[id42|First Last]". LinkParser
     * turns that into a LinkSpan, and the range of the first LinkSpan then gets the emphasis font.
     */
    override fun onBind(photo: Photos) {
        val text = confirmation?.profile?.run {
            val userLink = "[id$uid|$fullName]"
            val resId = if (female) 2131890216 else 2131890217
            (LinkParser.parse(getString(resId, userLink)) as Spannable).also {
                val spans = it.getSpans(0, it.length, LinkSpan::class.java)
                it.setSpan(Font.Span(Font.emphasis()), it.getSpanStart(spans[0]), it.getSpanEnd(spans[0]), 0)
            }
        }
        this.text.text = text
        avatar.load(confirmation?.profile?.photo)
    }

    override fun bind(item: PostDisplayItem) {
        // Stored before super.bind so the value is already current if the base binding reaches
        // onBind.
        confirmation = item.extra as? TagConfirmation
        super.bind(item)
    }

    private fun confirmTag() {
        confirmation?.run {
            PhotosConfirmTag(photo.ownerId, photo.id, tagId).toObservable()
                    .withProgress(parent.context)
                    .subscribe(Consumer {
                        // Confirming uses the same success path as removing: callback, broadcast
                        // and counter decrement.
                        sendPhotoRemovedBroadcast(parent.context)
                        decrementMenuCounter()
                    }, Consumer {
                        // Only API execution errors are shown; any other failure is dropped
                        // without feedback.
                        if (it is VKApiExecutionException) {
                            ApiUtils.showError(parent.context, it)
                        }
                    })
        }
    }

    private fun decrementMenuCounter() {
        // Lowers the shared count by one for each handled tag, so 3 pending tags become 2.
        MenuCountersState.setPhotoTagsCount(MenuCountersState.getPhotoTagsCount() - 1)
    }

    private fun removeTag() {
        confirmation?.run {
            PhotosRemoveTag(photo.ownerId, photo.id, tagId).toObservable()
                    .withProgress(parent.context)
                    .subscribe(Consumer {
                        sendPhotoRemovedBroadcast(parent.context)
                        decrementMenuCounter()
                    }, Consumer {
                        if (it is VKApiExecutionException) {
                            ApiUtils.showError(parent.context, it)
                        }
                    })
        }
    }

    /**
     * Replaces any earlier callback; nothing here sets it back to null.
     */
    fun setRemoveCallback(removeCallback: Runnable) {
        this.removeCallback = removeCallback
    }

    /**
     * Clicks from any other view match neither branch and are ignored.
     */
    override fun onClick(v: View) {
        when (v) {
            confirmButton -> confirmTag()
            removeButton -> removeTag()
        }
    }
}
