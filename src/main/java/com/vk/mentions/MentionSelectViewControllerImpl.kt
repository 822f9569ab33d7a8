/*
 * Drives a bottom sheet that lists mention suggestions for a text input. Each query change either
 * reuses cached empty-query hints or starts a network search. The resulting profiles become
 * MentionProfile rows, go into MentionAdapter, and are shown after the sheet's peek height is
 * sized to the row count. The hidden flag gates what is shown: resetResults clears it before
 * results arrive and onClose sets it, so showSheet only reveals the sheet between those calls.
 * createView must run first, since it creates the views and behavior that every other method
 * reaches through nullable fields.
 */
package com.vk.mentions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vk.api.base.VkPaginationList
import com.vk.api.newsfeed.SearchGetHintsWithAttachments
import com.vk.core.ui.VkBottomSheetBehavior
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.core.util.getDrawableCompat
import com.vk.dto.common.Attachment
import com.vk.dto.user.UserProfile
import com.vk.extensions.setVisible
import com.vk.lists.l0.BoundariesSpacesItemDecoration
import com.vk.log.L
import com.vk.mentions.adapter.MentionAdapter
import com.vk.mentions.adapter.MentionAdapterCallback
import com.vtosters.lite.R
import com.vtosters.lite.attachments.EventAttachment
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import kotlin.math.abs

class MentionSelectViewControllerImpl(private val listener: MentionSelectInterfaces) : MentionSelectViewController, MentionAdapterCallback {
    private val adapter = MentionAdapter(this)
    private var sheetLayout: FrameLayout? = null
    private var sheetBehavior: VkBottomSheetBehavior<FrameLayout>? = null
    private var recyclerView: RecyclerView? = null
    private var divider: View? = null
    private var searchDisposable: Disposable? = null
    /**
     * True while the sheet is closed; it starts true and only resetResults sets it false, which
     * lets updateMentions show the sheet.
     */
    private var hidden: Boolean = true
    /**
     * Hints from an empty-query search, reused by onQueryChanged for an empty query instead of a
     * new request.
     */
    private var hintUsers: VkPaginationList<UserProfile>? = null
    private var attachments: List<Attachment>? = null
    /**
     * Attachments from the most recent search response, matched against a clicked profile in
     * onMentionClicked; unlike attachments, this is replaced by every response, not only
     * empty-query ones.
     */
    private var messageAttachments: List<Attachment>? = null
    private var query: String? = null
    /**
     * Set when the last search failed; the connectivity receiver retries only while it is true.
     */
    private var hasError = false
    /**
     * True after the host selected a profile and the list was narrowed to it; the next click on
     * that row collapses instead of selecting again.
     */
    private var mentionSelected = false
    private val connectivityReceiver = ConnectivityReceiver(this)

    /**
     * Lazy, so the divider drawable is read once, when createView first installs the callback.
     */
    private val bottomSheetCallback by lazy {
        object : VkBottomSheetBehavior.BottomSheetCallback() {
            private val dividerBackground: Drawable? = AppContextHolder.context.getDrawableCompat(R.drawable.divider)

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    listener.onHide()
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    listener.onReset()
                }
                // When expanded, the divider takes the list parent's background so it blends in;
                // in every other state it shows the divider drawable.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    divider?.apply {
                        background = (recyclerView?.parent as ViewGroup).background
                    }
                } else {
                    divider?.apply { background = dividerBackground }
                }

            }
        }
    }

    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.attachments_mention_list, parent, false)
        val mentionsList: RecyclerView = view.findViewById(R.id.mentions_list)
        mentionsList.adapter = adapter
        mentionsList.layoutManager = LinearLayoutManager(view.context)
        mentionsList.addItemDecoration(BoundariesSpacesItemDecoration(0, spacing))
        recyclerView = mentionsList
        divider = view.findViewById(R.id.divider)
        // The sheet starts invisible and collapsed; only showSheet makes it visible, after a
        // search has cleared hidden.
        sheetLayout = view.findViewById<FrameLayout>(R.id.mentions_sheet).apply {
            setVisible(false)
        }
        sheetBehavior = VkBottomSheetBehavior.from(sheetLayout!!).apply {
            setPeekHeight(Companion.peekHeight)
            setHideable(true)
            setState(BottomSheetBehavior.STATE_COLLAPSED)
            setBottomSheetCallback(bottomSheetCallback)
        }
        // Registered on the application context, with this controller held only weakly by the
        // receiver.
        AppContextHolder.context.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        hidden = true
        return view
    }

    override fun onAttachmentsLoaded(attachments: List<Attachment>) {
        this.attachments = attachments
    }

    override fun hasMore(): Boolean = hidden

    override fun onUsersLoaded(users: VkPaginationList<UserProfile>) {
        hintUsers = users
    }

    /**
     * resetResults(false) clears hidden without cancelling a running search; the list then shrinks
     * to the chosen profile and dragging stays locked until collapseSheet.
     */
    override fun onUserModelSelected(profile: MentionProfile) {
        mentionSelected = true
        resetResults(false)
        updateMentions(listOf(profile))
        sheetBehavior?.setDraggable(false)
    }

    /**
     * The margin is applied only when the list uses margin layout params, and updateMentions later
     * adds it to the peek height.
     */
    override fun setListBottomMargin(bottomMargin: Int) {
        (recyclerView?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            this.bottomMargin = bottomMargin
        }
    }

    override fun setExpandedOffset(offset: Int) {
        sheetBehavior?.setOffset(offset)
    }

    override fun onQueryChanged(query: String) {
        // An identical query is ignored, so the retry in ConnectivityReceiver clears query first
        // to force a new search.
        if (query == this.query) {
            return
        }
        // Bring a hidden sheet back to collapsed
        if (sheetBehavior != null && sheetBehavior!!.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
        mentionSelected = false
        // Disposes any running request, including one from loadInitialHints, so a late response
        // cannot overwrite the results for the new query.
        resetResults(true)
        this.query = query
        val cachedUsers = hintUsers
        // An empty query with a non-empty cache is answered locally; anything else, including an
        // empty query before hints are cached, goes to the network.
        if (query.isEmpty() && cachedUsers != null && !cachedUsers.items.isNullOrEmpty()) {
            showHints(SearchGetHintsWithAttachments.Response(cachedUsers, attachments), "")
        } else {
            listener.onDismiss()
            searchDisposable = SearchGetHintsWithAttachments(query, 50)
                .toUiObservable()
                .subscribe({
                    // Success clears hasError; failure sets it and reports to the listener,
                    // leaving the current list as it was.
                    hasError = false
                    showHints(it, query)
                }, {
                    hasError = true
                    listener.onError(it)
                })
        }
    }

    override fun onMentionClicked(profile: MentionProfile) {
        // A click on the single selected row collapses the sheet; otherwise the listener gets the
        // profile and, when a message attachment is an EventAttachment whose owner uid equals the
        // profile id, that attachment too.
        if (mentionSelected) {
            collapseSheet()
        } else {
            listener.onModelSelected(profile)
            val attachment = messageAttachments?.firstOrNull {
                (it as? EventAttachment)?.owner?.uid == profile.id
            }
            if (attachment != null) {
                listener.onAttachmentSelected(attachment)
            }
        }
    }

    fun collapseSheet() {
        mentionSelected = false
        // The sheet closes only if no query is active, which holds after onClose or before the
        // first query change.
        if (query == null) {
            onClose()
        }
        sheetBehavior?.setDraggable(true)
    }

    override fun onClose() {
        // A second call while hidden does nothing. Clearing query makes the next onQueryChanged
        // run even for the previous text.
        if (hidden) {
            return
        }
        hidden = true
        sheetLayout?.apply { setVisible(false) }
        recyclerView?.scrollToPosition(0)
        query = null
    }

    fun loadInitialHints() {
        // Preloads empty-query hints and attachments into the cache; errors are only logged and do
        // not set hasError.
        searchDisposable = SearchGetHintsWithAttachments("", 50)
            .toUiObservable()
            .subscribe({
                onUsersLoaded(it.profiles)
                onAttachmentsLoaded(it.attachments)
            }, { L.error("Can't load mention", it) })
    }

    private fun showHints(response: SearchGetHintsWithAttachments.Response, query: String) {
        val userResponse = response.profiles
        // The flag passed to onLoading is true when the response has no profiles.
        listener.onLoading(userResponse.items.isEmpty())
        // Only an empty query refreshes the cache, so typed searches never replace the default
        // hints.
        if (query.isEmpty()) {
            this.hintUsers = userResponse
            this.attachments = response.attachments
        }
        updateMentions(userResponse.items.map {
            // Groups get a negative id and users a positive one, whatever the uid's sign: group
            // uid 123 becomes -123 and user uid -5 becomes 5.
            val newId: Int = when {
                it.isGroup -> -abs(it.uid)
                else -> abs(it.uid)
            }
            // Without a domain, a fallback is built: user uid 42 gives "@id42" and group uid 42
            // gives "@club42".
            val domain = it.domain ?: "@" + (if (it.isGroup) "club" else "id") + abs(it.uid)
            val fullName = it.fullName
            // Groups are mentioned by full name, users by first name only.
            val mentionName = if (it.isGroup) it.fullName else it.firstName
            MentionProfile(newId, fullName, mentionName, it.photo, domain)
        })
        setMessageAttachments(response.attachments)
    }

    private fun setMessageAttachments(attachments: List<Attachment>?) {
        messageAttachments = attachments
    }

    private fun resetResults(disposeRequest: Boolean) {
        hidden = false
        recyclerView?.scrollToPosition(0)
        // Only a live request is disposed; a completed or already disposed one is left alone.
        if (disposeRequest && searchDisposable != null && !searchDisposable!!.isDisposed) {
            searchDisposable!!.dispose()
        }
    }

    private fun updateMentions(profiles: List<MentionProfile>) {
        adapter.clear()
        adapter.setItems(profiles)
        // An empty result closes the sheet instead of showing an empty list.
        if (profiles.isEmpty()) {
            onClose()
        } else {
            if (sheetBehavior != null) {
                // Peek height fits the row count. If Screen.dp gives 44 for iconSize and 6 for
                // spacing, one row peeks 6*2+44 = 56, two rows peek 44*2+6 = 94, and three or more
                // use 132. A bottom margin of 10 turns two rows into 104.
                val peekHeight = when (profiles.size) {
                    1 -> singleItemPeekHeight
                    2 -> twoItemsPeekHeight
                    else -> Companion.peekHeight
                }
                sheetBehavior?.setPeekHeight(peekHeight + ((recyclerView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0))
            }
            showSheet()
        }
    }

    private fun showSheet() {
        // Does nothing while hidden, so a response arriving after onClose stays invisible.
        if (hidden) return
        sheetLayout?.apply { setVisible(true) }
    }

    private companion object {
        val iconSize = Screen.dp(44)
        val spacing = Screen.dp(6)
        val peekHeight = Screen.dp(132)
        val singleItemPeekHeight = spacing * 2 + iconSize
        val twoItemsPeekHeight = iconSize * 2 + spacing
    }

    // Retries the last search once connectivity comes back after a failed request
    private class ConnectivityReceiver(impl: MentionSelectViewControllerImpl) : BroadcastReceiver() {
        /**
         * Weak reference: once the controller is collected, broadcasts are ignored.
         */
        private val vcRef = WeakReference(impl)

        override fun onReceive(context: Context, intent: Intent?) {
            val impl = vcRef.get() ?: return
            // The sticky broadcast delivered at registration reports current state rather than a
            // change, so it must not trigger a retry.
            if (isInitialStickyBroadcast) {
                return
            }
            // Retries only after a failed search and when the broadcast does not report lost
            // connectivity.
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action && impl.hasError && intent?.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) != true) {
                // A null query, as left by onClose, is retried as an empty search.
                val query = impl.query.orEmpty()
                impl.query = null
                impl.onQueryChanged(query)
            }
        }
    }
}
