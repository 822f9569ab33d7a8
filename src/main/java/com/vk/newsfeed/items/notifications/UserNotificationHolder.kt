/*
 * Renders one server-driven notification card in the news feed as a RecyclerView holder, whose
 * view createHolder assembles from a header layout, an optional body and a button layout, all
 * chosen by one integer view type. encodeNotification packs the layout kind, button style and
 * user-list flag into that integer, and createHolder and init decode it again, so all of them must
 * keep the same arithmetic. onBind fills texts and images per kind, and onClick routes taps to
 * publishing, opening the profile, running the notification's button action or dismissing it. For
 * the new-post kind the holder also owns a text input and a horizontal photo picker. The input
 * text and the picker selection, held in a SelectionContext, decide whether the action button is
 * enabled, and attachments picked on a separate screen come back through onActivityResult while
 * the view is attached. Hiding and dismissing fire an event on the newsfeed event bus and, for
 * non-local notifications, send a background API request.
 */
package com.vk.newsfeed.items.notifications

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.base.ApiExt
import com.vk.api.internal.InternalHideNotificationRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.attachpicker.AlbumNameHelper
import com.vk.attachpicker.PhotoVideoAttachActivity
import com.vk.attachpicker.SelectionContext
import com.vk.attachpicker.adapter.OnItemClickAdapter
import com.vk.attachpicker.widget.OnItemClickListener
import com.vk.common.links.LinkProcessor
import com.vk.common.links.LinkUtils
import com.vk.contacts.ContactsSyncAcitvity
import com.vk.core.extensions.StringExt
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.toActivity
import com.vk.dto.common.Action
import com.vk.dto.common.actions.ActionHelpHint
import com.vk.dto.common.data.UserNotification
import com.vk.dto.hints.Hint
import com.vk.emoji.Emoji
import com.vk.extensions.ResourcesExt
import com.vk.extensions.afterMeasured
import com.vk.extensions.setClickListener
import com.vk.extensions.setVisible
import com.vk.hints.HintsManager
import com.vk.imageloader.view.GenericVKImageView
import com.vk.imageloader.view.VKImageView
import com.vk.lists.l0.SpacesItemDecoration
import com.vk.log.L
import com.vk.mediastore.MediaStorage
import com.vk.mediastore.system.AlbumEntry
import com.vk.mediastore.system.MediaStoreController
import com.vk.mediastore.system.MediaStoreEntry
import com.vk.navigation.ActivityResulter
import com.vk.navigation.ResulterProvider
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.profile.ui.BaseProfileFragment
import com.vtosters.lite.R
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.ui.adapters.PhotoSmallPickerAdapter
import com.vtosters.lite.ui.holder.RecyclerHolder
import com.vtosters.lite.utils.PostPublisher
import me.grishka.appkit.utils.V
import java.util.ArrayList

/**
 * Built only through createHolder, which passes the container it inflated together with the
 * encoded layoutType that init decodes into layoutKind and the button style.
 */
class UserNotificationHolder(view: View, parent: ViewGroup, layoutType: Int) : RecyclerHolder<UserNotification>(view, parent), View.OnClickListener, ActivityResulter {
    private val titleView: TextView?
    private val inputView: TextView?
    private val closeButton: View?
    private val actionButton: TextView?
    private val imageView: VKImageView?
    private val extraTextView: TextView?
    private val avatarViews = arrayOfNulls<VKImageView>(4)
    /**
     * Gets a click listener only in setupInputViews, so only new-post holders open the profile
     * from it.
     */
    private val profileButton: View?
    private val clickableContent: View?
    private var pickerContainer: LinearLayout?
    private var pickerList: RecyclerView?
    private var pickerAdapter: PhotoSmallPickerAdapter? = null
    /**
     * Publishes the input text and selected attachments for new-post holders; on success the bound
     * notification is hidden, on error the API error is shown.
     */
    private val postPublisher: PostPublisher
    /**
     * Header kind decoded from layoutType; it never changes after init, so every branch on it is
     * fixed for the holder's lifetime.
     */
    private val layoutKind: Int
    /**
     * Created in setupPicker, which runs only for new-post holders; elsewhere it stays null and
     * the selected count counts as 0.
     */
    private var selectionContext: SelectionContext? = null

    /**
     * Wires the new-post input: the button starts disabled and is re-evaluated on every text
     * change, and the picker is built last, once the button and input are known.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupInputViews(context: Context) {
        if (inputView == null) {
            return
        }
        setActionButtonEnabled(false)
        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Any edit, including clearing the text, re-checks whether there is something to
            // publish.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateActionButton()
            }

            override fun afterTextChanged(s: Editable) {
                Emoji.getInstance().replaceEmoji(s)
            }
        })
        // Keeps the scrolling parent from taking over the gesture while the user touches the
        // input, and releases it on up or cancel.
        inputView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
                }
                // Returning false leaves the event to the text view itself, so focus, cursor and
                // selection still work.
                return false
            }
        })
        profileButton?.setOnClickListener(this)
        setupPicker(context)
    }

    /**
     * Only an ActionHelpHint whose hint id matches the custom-section key leads to a hint,
     * anchored on the tab view looked up from the root view. Any other action or hint id, or a
     * missing tab view, does nothing.
     */
    private fun showHelpHint(view: View, action: Action) {
        if (action !is ActionHelpHint) {
            return
        }
        val hint = action.hint
        var targetView: View? = null
        if ("newsfeed:custom_section" == hint.id) {
            targetView = view.rootView.findViewById(R.id.tab)
        }
        if (targetView != null) {
            showHint(targetView, hint)
        }
    }

    /**
     * Needs an activity behind the view and a visible on-screen rect for the anchor, and shows the
     * hint only for compact holders.
     */
    private fun showHint(view: View, hint: Hint) {
        val activity = view.context.toActivity()
        if (activity != null) {
            val rect = Rect()
            if (!view.getGlobalVisibleRect(rect)) {
                return
            }
            if (layoutKind == LAYOUT_COMPACT) {
                HintsManager.HintBuilder("newsfeed:custom_section", rect).show(activity, hint)
            }
        }
    }

    /**
     * Puts an entry returned from the attach screen at the front of the picker, selects it at
     * index 0 and scrolls there so it is visible.
     */
    private fun addMediaEntry(entry: MediaStoreEntry?) {
        if (entry == null) return
        pickerAdapter?.addEntry(entry)
        selectionContext?.select(0, entry)
        pickerList?.scrollToPosition(0)
    }

    /**
     * The selection context is created once, and its count listener ties the action button to the
     * number of selected items. The picker stays hidden until media loads.
     */
    private fun setupPicker(context: Context) {
        if (selectionContext == null) {
            selectionContext = SelectionContext()
            selectionContext!!.setCountListener(object : SelectionContext.CountListener {
                override fun onCountChanged(count: Int) {
                    updateActionButton()
                }
            })
        }
        setPickerShown(false)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pickerList?.layoutManager = layoutManager
        pickerList?.setHasFixedSize(true)
        pickerAdapter = PhotoSmallPickerAdapter(context, selectionContext, 20, false)
        pickerList?.adapter = pickerAdapter
        pickerList?.addItemDecoration(SpacesItemDecoration(V.dp(4f)))
        (pickerAdapter as OnItemClickAdapter<*>?)?.setOnItemClickListener(object : OnItemClickListener {
            // Only a tap on the last adapter position opens the full attach screen, whose result
            // comes back to onActivityResult under ATTACHER. With no adapter the count is 0, so
            // the index would have to be -1 and nothing opens; any exception while starting the
            // screen is caught and dropped.
            override fun onItemClick(index: Int) {
                val activity = context.toActivity()
                try {
                    val adapter = pickerAdapter
                    val count = if (adapter != null) adapter.itemCount else 0
                    // The last item of the picker opens the full attach screen
                    if (index == count - 1) {
                        val intent = Intent(activity, PhotoVideoAttachActivity::class.java)
                        activity?.startActivityForResult(intent, ATTACHER)
                    }
                } catch (e: Exception) {
                }
            }
        })
        loadRecentMedia()
    }

    /**
     * Opens the current account's own profile, passing the notification id along, and records an
     * open_user interaction.
     */
    private fun openProfile(context: Context) {
        val uid = VKAccountManager.getCurrent().uid
        val navigator = BaseProfileFragment.ProfileNavigator(uid)
        navigator.setNotification(uid, item!!.id)
        navigator.open(context)
        PostInteract("", 2000000001, item!!.id, null).track(PostInteract.Type.open_user)
    }

    /**
     * A disabled button stays visible but dimmed to 60% opacity.
     */
    private fun setActionButtonEnabled(enabled: Boolean) {
        actionButton?.isEnabled = enabled
        actionButton?.alpha = if (enabled) 1.0f else 0.6f
    }

    private fun logAction(action: String) {
        val event = Analytics.track("internal_notification_action")
        event.put("action", action)
        event.put("id", item!!.id)
        event.send()
    }

    /**
     * The button is enabled when the trimmed input has text or at least one attachment is
     * selected. For example, "  " with no selection gives a disabled button, while "  " with one
     * selected photo gives an enabled one.
     */
    private fun updateActionButton() {
        val input = inputView ?: return
        val value = input.text.toString()
        val hasInputText = StringExt.hasText(value.trim())
        val selectedCount = selectionContext?.getSelectedCount() ?: 0
        val hasAttachments = selectedCount > 0
        setActionButtonEnabled(hasInputText || hasAttachments)
    }

    /**
     * The container and the list are toggled together, so an empty media store hides the whole
     * picker area.
     */
    private fun setPickerShown(shown: Boolean) {
        val visibility = if (shown) View.VISIBLE else View.GONE
        pickerContainer?.visibility = visibility
        pickerList?.visibility = visibility
    }

    /**
     * Asynchronous reload: an empty or null result hides the picker and clears its items,
     * otherwise the first album's entries replace what loadRecentMedia showed.
     */
    private fun loadAlbums() {
        MediaStorage.getController().loadAlbums(222, AlbumNameHelper.getName(222), 21, object : MediaStoreController.AlbumsCallback {
            override fun onAlbumsLoaded(albums: ArrayList<AlbumEntry>?) {
                if (albums == null || albums.isEmpty()) {
                    setPickerShown(false)
                    val adapter = pickerAdapter
                    adapter?.setItems(ArrayList())
                } else {
                    setPickerShown(true)
                    val adapter = pickerAdapter
                    adapter?.setItems(albums[0].getBucketEntries())
                }
            }
        })
    }

    /**
     * First fills the picker from the image albums the controller returns right away, then always
     * starts the asynchronous loadAlbums, which may replace or clear those items.
     */
    private fun loadRecentMedia() {
        val controller = MediaStorage.getController()
        val albums: ArrayList<AlbumEntry>? = controller.getImageAlbums()
        if (albums == null || albums.isEmpty()) {
            setPickerShown(false)
        } else {
            setPickerShown(true)
            val adapter = pickerAdapter
            adapter?.setItems(albums[0].getBucketEntries())
        }
        loadAlbums()
    }

    /**
     * Sets every bound view, because holders are reused across notifications.
     */
    override fun onBind(`object`: UserNotification) {
        // Stretches the card to the full list width regardless of what the inflated layout params
        // said.
        itemView.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        if (layoutKind == LAYOUT_NEW_POST) {
            ViewUtils.setText(titleView, VKAccountManager.getCurrent().name)
            inputView?.hint = `object`.text
        } else {
            ViewUtils.setText(titleView, `object`.title)
            inputView?.hint = null
            ViewUtils.setText(inputView, `object`.text)
        }
        ViewUtils.setText(actionButton, `object`.buttonText)
        ViewUtils.setText(extraTextView, `object`.footerText)
        // Loads at most four avatars. With 6 users only the first 4 load; with 2 users the third
        // and fourth slots are not touched by this bind.
        val users = `object`.users
        if (users != null) {
            val size = Math.min(avatarViews.size, users.size)
            for (index in 0 until size) {
                val view = avatarViews[index]
                view?.load(users[index].photo)
            }
        }
        if (imageView != null) {
            when (layoutKind) {
                LAYOUT_APP -> {
                    val size = ResourcesExt.dpToPx(resources, 64f)
                    imageView.load(`object`.getImage(size)?.url)
                }
                LAYOUT_INFO -> {
                    val size = ResourcesExt.dpToPx(resources, 32f)
                    imageView.load(`object`.getImage(size)?.url)
                }
                // The ratio is set first from the size-100 image so the view reserves the right
                // height, and the image itself is chosen only after measuring, to fit the real
                // width.
                LAYOUT_BANNER -> {
                    val size = item!!.getImage(100)
                    if (size != null) {
                        (imageView as GenericVKImageView).setAspectRatio(size.width.toFloat(), size.height.toFloat())
                    }
                    // The image size depends on the view width, known only after layout
                    imageView.afterMeasured {
                        if (layoutKind == LAYOUT_BANNER) {
                            // Reads item when the measure callback runs, so it uses whatever
                            // notification is bound at that moment.
                            val imageSize = item!!.getImage(imageView.width)
                            imageView.load(imageSize?.url)
                        }
                    }
                }
                LAYOUT_NEW_POST -> imageView.load(VKAccountManager.getCurrent().photo)
                LAYOUT_COMPACT -> {
                    val size = `object`.getImage(V.dp(48f))
                    imageView.load(size?.url)
                    // Logs a view event on every bind, so a recycled compact card that scrolls
                    // back into view is logged again.
                    logAction("view")
                }
            }
        }
    }

    /**
     * Reached only while a new-post view is attached, because init registers the holder as a
     * resulter on attach and removes it on detach.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) return
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            ATTACHER -> {
                if (layoutKind != LAYOUT_NEW_POST) {
                    return
                }
                val args = data.getBundleExtra(NEW_POST_RESULT_ATTACHMENTS) ?: return
                val uris = args.getParcelableArrayList<Uri>(NEW_POST_RESULT_FILES) ?: return
                // Each file or content URI is resolved on its own through the media controller,
                // and other schemes are skipped. When no store entry is found, an image entry is
                // built from the URI with the fixed sizes and current timestamps shown.
                for (uri in uris) {
                    if ("file" != uri.scheme && "content" != uri.scheme) {
                        continue
                    }
                    MediaStorage.getController().findEntry(uri, object : MediaStoreController.EntryCallback {
                        override fun onEntryFound(entry: MediaStoreEntry?) {
                            if (entry != null) {
                                addMediaEntry(entry)
                            } else {
                                addMediaEntry(MediaStoreEntry.ofImage(-1, uri, 0, System.currentTimeMillis(), 200, 200, System.currentTimeMillis()))
                            }
                        }
                    })
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // On new-post cards the main button publishes; on any other kind it runs the
            // notification action and dismisses the card.
            android.R.id.button1 -> if (layoutKind == LAYOUT_NEW_POST) {
                postPublisher.publish(parent.context, inputView?.text, selectionContext?.getSelected())
            } else {
                openNotification(parent.context, item!!)
            }
            R.id.avatar -> {
                openProfile(parent.context)
            }
            // The dismiss flag is true for every kind except compact, so a compact card stays in
            // the feed after its content is tapped.
            R.id.content -> {
                handleNotification(parent.context, item!!, layoutKind != LAYOUT_COMPACT)
                logAction("click")
            }
            // Dismisses first, then shows a hint and logs "close" only when the notification has a
            // close action.
            android.R.id.closeButton -> {
                val notification = item!!
                dismissNotification(notification)
                val action = notification.closeAction
                if (action != null) {
                    showHelpHint(v, action)
                    logAction("close")
                }
            }
        }
    }

    /**
     * The LAYOUT values index containerLayoutIds, and the button styles from typeFromButton index
     * bodyLayoutIds.
     */
    companion object {
        private const val LAYOUT_APP = 0
        private const val LAYOUT_INFO = 1
        private const val LAYOUT_BANNER = 2
        private const val LAYOUT_NEW_POST = 3
        private const val LAYOUT_COMPACT = 4

        private const val ATTACHER = 2
        private const val NEW_POST_RESULT_ATTACHMENTS = "result_attachments"
        private const val NEW_POST_RESULT_FILES = "result_files"

        /**
         * Worked example: 439 - 108 = 331, 331 / 10 = 33, and 33 % 10 = 3, the button style.
         */
        private fun extractStyle(layoutType: Int): Int {
            return (layoutType - 108) / 10 % 10
        }

        // View type = 108 + kind * 100 + button style * 10 + (1 if the user list is present)
        private fun encodeLayoutType(type: Int, button: Int, hasUserList: Boolean): Int {
            return 108 + button * 10 + type * 100 + if (hasUserList) 1 else 0
        }

        /**
         * Worked example: (439 - 108) / 100 = 3, the kind (new post).
         */
        private fun extractKind(layoutType: Int): Int {
            return (layoutType - 108) / 100
        }

        /**
         * Unknown or missing button types fall back to the last index of bodyLayoutIds, which is
         * 4.
         */
        private fun typeFromButton(`object`: UserNotification?): Int {
            return when (`object`?.buttonType) {
                "cell" -> LAYOUT_APP
                "primary" -> LAYOUT_INFO
                "secondary" -> LAYOUT_BANNER
                "btn_new_post" -> LAYOUT_NEW_POST
                else -> lastLayoutIndex
            }
        }

        /**
         * Tests the user-list digit. For 439, 331 % 10 = 1, so the extra body view is inflated.
         */
        private fun hasExtraView(layoutType: Int): Boolean {
            return (layoutType - 108) % 10 != 0
        }

        /**
         * A null notification or layout type becomes the string "null", which lands in the warning
         * branch and falls back to LAYOUT_APP.
         */
        private fun layoutFromType(`object`: UserNotification?): Int {
            return when (`object`?.layoutType.toString()) {
                "app" -> LAYOUT_APP
                "info" -> LAYOUT_INFO
                "banner" -> LAYOUT_BANNER
                "new_post" -> LAYOUT_NEW_POST
                "compact" -> LAYOUT_COMPACT
                else -> {
                    L.w("error: Unknown newsfeed layout type")
                    LAYOUT_APP
                }
            }
        }

        private fun hasUserList(`object`: UserNotification?): Boolean {
            return `object`?.users != null
        }

        /**
         * Example: layout "new_post", button "btn_new_post" and a user list give 108 + 30 + 300 +
         * 1 = 439.
         */
        fun encodeNotification(info: UserNotification): Int {
            val layout = layoutFromType(info)
            val buttonType = typeFromButton(info)
            return encodeLayoutType(layout, buttonType, hasUserList(info))
        }

        /**
         * Children are appended in a fixed order: header, optional body, then button. Each is
         * given the id the holder's init looks up. Inflating with a null root drops the layout
         * params declared on each layout's root element.
         */
        fun createHolder(parent: ViewGroup, layoutType: Int): UserNotificationHolder {
            val inflater = LayoutInflater.from(parent.context)
            val container = inflater.inflate(R.layout.view_newsfeed_notification_container, parent, false)
            val containerView = container as ViewGroup
            val headerKind = extractKind(layoutType)
            val extraKind = extractStyle(layoutType)

            // encodeNotification yields only kinds 0 to 4, which matches the five entries of
            // containerLayoutIds.
            val contentView: View = inflater.inflate(containerLayoutIds[headerKind], null)
            contentView.id = R.id.content
            containerView.addView(contentView)

            if (hasExtraView(layoutType)) {
                val bodyView: View = inflater.inflate(R.layout.view_newsfeed_notification_body, null)
                bodyView.id = R.id.body_container
                containerView.addView(bodyView)
            }

            // Styles from typeFromButton range over 0 to 4, matching the five entries of
            // bodyLayoutIds.
            val buttonView: View = inflater.inflate(bodyLayoutIds[extraKind], null)
            buttonView.id = R.id.clickable_content
            containerView.addView(buttonView)

            return UserNotificationHolder(containerView, parent, layoutType)
        }

        private val containerLayoutIds = intArrayOf(
                R.layout.view_newsfeed_notification_banner,
                R.layout.view_newsfeed_notification_default,
                R.layout.view_newsfeed_notification_button,
                R.layout.view_newsfeed_notification_new_post_content,
                R.layout.view_newsfeed_notification_platform)

        private val bodyLayoutIds = intArrayOf(
                R.layout.view_newsfeed_notification_cell,
                R.layout.view_newsfeed_notification_primary,
                R.layout.view_newsfeed_notification_secondary,
                R.layout.view_newsfeed_notification_new_post_button,
                R.layout.view_newsfeed_notification_running_sportlotto)

        private val lastLayoutIndex = bodyLayoutIds.size - 1

        fun openNotification(context: Context, `object`: UserNotification) {
            handleNotification(context, `object`, true)
        }

        /**
         * With dismiss set, the card is hidden before the action runs. Then buttonAction picks the
         * behaviour; a null or unknown action does nothing further.
         */
        fun handleNotification(context: Context, `object`: UserNotification, dismiss: Boolean) {
            if (dismiss) {
                hideNotification(`object`, true)
            }
            when (`object`.buttonAction.toString()) {
                "enable_top_newsfeed" -> NewsfeedController.eventBus().fire(108, `object`)
                "open_url" -> try {
                    // A URL without a target goes through LinkProcessor; otherwise LinkUtils opens
                    // it with the given target. Any exception from either is only logged.
                    if (TextUtils.isEmpty(`object`.buttonUrlTarget)) {
                        LinkProcessor.open(context, `object`.buttonUrl)
                    } else {
                        LinkUtils.openLink(context, `object`.buttonUrl, `object`.buttonUrlTarget, null, null)
                    }
                } catch (e: Exception) {
                    L.e(e)
                }
                "contacts_sync" -> ContactsSyncAcitvity.start(context, 0)
            }
        }

        /**
         * Fires one of two bus events depending on hide, so the feed can update at once. Only
         * non-local notifications are also reported to the server, on a background request whose
         * callback gets the notification.
         */
        fun hideNotification(`object`: UserNotification, hide: Boolean) {
            NewsfeedController.eventBus().fire(if (hide) 109 else 110, `object`)
            if (!`object`.local) {
                val request = InternalHideNotificationRequest(hide, `object`.id)
                request.background()
                request.setCallback(UserNotificationCallback(`object`)).execute()
            }
        }

        fun dismissNotification(`object`: UserNotification) {
            hideNotification(`object`, false)
        }
    }

    /**
     * Runs after the property initializers, so pickerAdapter and selectionContext are already null
     * when setupInputViews reads them.
     */
    init {
        titleView = view.findViewById(android.R.id.title)
        inputView = view.findViewById(android.R.id.text1)
        clickableContent = view.findViewById(R.id.clickable_content)
        actionButton = view.findViewById(android.R.id.button1)
        imageView = view.findViewById(android.R.id.icon)
        extraTextView = view.findViewById(R.id.text)
        closeButton = view.findViewById(android.R.id.closeButton)
        profileButton = view.findViewById(R.id.avatar)
        val contentView = view.findViewById<View>(R.id.content)
        pickerContainer = view.findViewById(R.id.picker_container)
        pickerList = view.findViewById(R.id.picker)
        layoutKind = extractKind(layoutType)
        // onSuccess reads item when the publish finishes, so it hides whatever notification is
        // bound then.
        postPublisher = PostPublisher(object : PostPublisher.Callback {
            override fun onError(error: VKApiExecutionException?) {
                if (null != error) ApiExt.showError(error, parent.context)
            }

            override fun onSuccess() {
                hideNotification(item!!, true)
            }
        })

        // The context must implement ResulterProvider, otherwise the cast throws on attach.
        // Leaving the window also hides the keyboard opened for the input.
        if (layoutKind == LAYOUT_NEW_POST) {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    (parent.context as ResulterProvider).addResulter(this@UserNotificationHolder)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    (parent.context as ResulterProvider).removeResulter(this@UserNotificationHolder)
                    KeyboardUtils.hideKeyboard(parent.context)
                }
            })
        }

        val style = extractStyle(layoutType)
        // For styles 1 and 2 the button area is shifted right past the header image: dw8 plus 76dp
        // for app cards, dw8 plus 44dp for info cards. Banner cards center the button instead.
        if (style == 1 || style == 2) {
            val avatarSize = ResourcesExt.dpToPx(resources, 76f)
            val padding = resources.getDimensionPixelSize(R.dimen.dw8)
            when (layoutKind) {
                LAYOUT_APP -> {
                    if (clickableContent != null) {
                        clickableContent.setPadding(padding + avatarSize, clickableContent.paddingTop, clickableContent.paddingRight, clickableContent.paddingBottom)
                    }
                }
                LAYOUT_INFO -> {
                    val infoPadding = resources.getDimensionPixelSize(R.dimen.dw8)
                    val iconSize = ResourcesExt.dpToPx(resources, 44f)
                    if (clickableContent != null) {
                        clickableContent.setPadding(infoPadding + iconSize, clickableContent.paddingTop, clickableContent.paddingRight, clickableContent.paddingBottom)
                    }
                }
                LAYOUT_BANNER -> {
                    if (clickableContent is LinearLayout) {
                        clickableContent.gravity = Gravity.CENTER_HORIZONTAL
                    }
                }
            }
        }

        // Compact cards have no button area; their tap target is the content view wired below.
        clickableContent?.setVisible(layoutKind != LAYOUT_COMPACT)
        actionButton?.setOnClickListener(this)

        // Must run after actionButton and inputView are found, since it disables the button and
        // attaches the input listeners.
        if (layoutKind == LAYOUT_NEW_POST) {
            setupInputViews(parent.context)
        }

        // Layouts without these ids leave the slots null, and onBind then skips them.
        avatarViews[0] = view.findViewById(R.id.avatar1)
        avatarViews[1] = view.findViewById(R.id.avatar2)
        avatarViews[2] = view.findViewById(R.id.avatar3)
        avatarViews[3] = view.findViewById(R.id.avatar4)
        closeButton?.setOnClickListener(this)
        if (layoutKind == LAYOUT_COMPACT) {
            contentView?.setClickListener(this)
        }
    }
}
