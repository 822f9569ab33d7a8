package com.vk.newsfeed.holders

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.extensions.ResourcesExt
import com.vk.newsfeed.DebugContainer
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.Analytics.PostViewTimeConfig
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.ui.posts.PostDisplayContext
import com.vtosters.lite.ui.posts.PostDisplayItem
import com.vtosters.lite.ui.holder.RecyclerHolder
import me.grishka.appkit.views.UsableRecyclerView

/**
 * General NewsEntry holder.
 *
 * @param T type of newsfeed entry
 * @see BaseProfilesRecommendationsHolder
 */
abstract class BaseNewsEntryHolder<T : NewsEntry>(view: View, parent: ViewGroup) :
    RecyclerHolder<T>(
        wrapInDebugContainer(view, parent),
        parent
    ), UsableRecyclerView.DisableableViewHolder {

    /**
     * Track code taken from the track data of the bound post
     */
    var trackCode: String? = null
        private set
    var postInteract: PostInteract? = null
        private set
    /**
     * Reference to the place where the entry is shown
     */
    var ref: String? = null
    /**
     * Entry the holder is bound to
     */
    var entry: NewsEntry? = null
        protected set
    /**
     * Display context passed with the bound item
     */
    var postDisplayContext: PostDisplayContext? = null
        private set
    private var enabled = true
    var actionListener: EntryActionListener? = null
    private var clickListener: ClickListener? = null
    /**
     * Set for ads and for posts marked as ads.
     */
    private var flagged = false

    constructor(
        @LayoutRes layoutRes: Int,
        parent: ViewGroup
    ) : this(
        LayoutInflater.from(parent.context).inflate(layoutRes, parent, false),
        parent
    )

    /**
     * Does nothing when view time tracking was off at construction, because itemView is then the
     * bare view with no DebugContainer.
     */
    fun updateDebugOverlay(drawOverlay: Boolean, even: Boolean) {
        if (itemView is DebugContainer) {
            val debugContainer = itemView as DebugContainer
            debugContainer.setDrawOverlay(drawOverlay)
            debugContainer.setEven(even)
            debugContainer.invalidate()
        }
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    @CallSuper
    open fun bind(item: PostDisplayItem) {
        enabled = item.isClickable
        entry = item.rootEntry
        // Track data comes from a Post, or from the post inside a PromoPost. Any other entry
        // leaves trackCode null and gets no source ref.
        val postTrack = when (item.rootEntry) {
            is Post -> item.rootEntry.getTrackData()
            is PromoPost -> item.rootEntry.getPost().getTrackData()
            else -> null
        }
        trackCode = postTrack?.getTrackCode()
        // This writes into the bound entry's own track data, so the source ref travels with the
        // entry object.
        postTrack?.setSourceRef(item.sourceRef)
        ref = item.ref
        postInteract = item.postInteract
        postDisplayContext = item.displayContext
        // Runs before bindItem so subclass bind code already sees the flag for this item.
        updateFlagged(item)
        item.attachTo(itemView)
        // The holder is bound to item.entry, while entry, the track code and the flag come from
        // rootEntry. The two can differ. The cast to T is unchecked.
        super.bindItem(item.entry as T)
    }

    /**
     * Without an action listener the detach is dropped silently.
     */
    fun notifyDetached() {
        if (actionListener != null) {
            actionListener!!.onEntryDetached(entry)
        }
    }

    fun notifyViewClicked(view: View) {
        if (clickListener != null) {
            clickListener!!.onEntryClick(view, item!!)
        }
    }

    fun hasClickListener(): Boolean {
        return clickListener != null
    }

    protected fun isFlagged(): Boolean {
        return flagged
    }

    fun setClickListener(clickListener: ClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * Flagged when either the root or the displayed entry is a ShitAttachment, or the displayed
     * entry is a Post with isMarkedAsAd() true.
     */
    private fun updateFlagged(item: PostDisplayItem) {
        flagged = item.rootEntry is ShitAttachment
                || item.entry is ShitAttachment
                || (item.entry is Post && item.entry.isMarkedAsAd())
    }

    companion object Factory {
        /**
         * The shorter screen side, less the side navigation width on tablets, but at most 640dp.
         *
         * @param context used to get screen real size
         * @return the maximum width where the cards can be shown
         */
        fun getContentWidth(context: Context): Int {
            // Uses the real display size, so system bars are included. Example at density 3: a
            // 1080x1920 px phone gives min(1080, 1920 px cap) = 1080. At density 2: a 1600x2560 px
            // tablet gives 1600 - 168 = 1432, capped to 1280.
            val r = context.resources
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val screen = Point()
            wm.defaultDisplay.getRealSize(screen)
            val available: Int =
                (Math.min(screen.x, screen.y)
                        - if (Screen.isTablet(context)) ResourcesExt.dpToPx(
                    r,
                    84f
                ) else 0)
            return Math.min(available, ResourcesExt.dpToPx(r, 640f))
        }

        /**
         * Wraps the view into a [DebugContainer] while post view time tracking is enabled.
         */
        private fun wrapInDebugContainer(view: View, parent: ViewGroup): View {
            // Checked once per holder at construction. Changing the setting later does not rewrap
            // holders that already exist.
            val prefs = Analytics.instance()
            val timeConfig: PostViewTimeConfig = prefs.getViewPostTime()
            if (!timeConfig.isEnabled()) {
                return view
            }
            val debugContainer = DebugContainer(view.context)
            debugContainer.addView(view)
            // The wrapper gets full-width RecyclerView params so it lays out like the unwrapped
            // row would.
            if (parent is RecyclerView) {
                debugContainer.setLayoutParams(
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
            }
            return debugContainer
        }
    }

    interface EntryActionListener {
        fun onEntryUpdated(entry: NewsEntry?)

        fun onEntryDetached(entry: NewsEntry?)
    }

    /**
     * Used to notify upper levels about clicks.
     */
    interface ClickListener {
        fun onEntryClick(view: View, entry: NewsEntry)
    }

}
