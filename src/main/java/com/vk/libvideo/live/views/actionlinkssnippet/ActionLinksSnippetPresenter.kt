/*
 * Keeps the action link selected for a video and relays its state to every snippet view registered
 * through setListener. A click on the link opens a bottom sheet with go-to, change and delete
 * options on a live video, and opens the link directly otherwise. Picking or deleting a link first
 * sends a request through LiveVideoController, and only on completion does setActionLink store the
 * result and notify the snippets. Click counts are cached per link URL, and the picker callbacks
 * update selectedIndex, which drives isExpanded.
 */
package com.vk.libvideo.live.views.actionlinkssnippet

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.vk.bridges.ActionLinksBridge
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.TimeoutLock
import com.vk.core.util.toActivity
import com.vk.dto.actionlinks.ActionLink
import com.vk.dto.actionlinks.ActionLinks
import com.vk.dto.common.VideoFile
import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile
import com.vk.extensions.show
import com.vk.libvideo.R
import com.vk.libvideo.a0.h.LiveVideoController
import com.vk.libvideo.bottomsheet.DarkThemeHelper
import com.vk.libvideo.live.base.LiveStatNew
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class ActionLinksSnippetPresenter(
    private val context: Context,
    override val video: VideoFile,
    override val isLive: Boolean,
    override val group: Group?,
    override val userProfile: UserProfile?,
    private val liveStat: LiveStatNew,
    override val linkTitle: String?,
    override val isPollEnabled: Boolean,
    override val actionLinks: ActionLinks?
) : ActionLinksSnippet {

    /**
     * Holds the pending select or delete request, so a new request can cancel the previous one
     * before starting.
     */
    override var disposable: Disposable? = null
    override var isStatsEnabled: Boolean = true
    private var bottomSheet: ModalBottomSheet? = null
    /**
     * Every assignment, true or false, makes each registered snippet hide its links.
     */
    override var isVisible: Boolean = false
        set(value) {
            field = value
            for (snippet in snippets) {
                snippet.hideLinks()
            }
        }
    private var selectedLink: ActionLink? = null
    override var selectedIndex: Int = 0
    /**
     * onActionLinkClick goes ahead only when check() returns false, which keeps rapid repeated
     * taps from opening several sheets or links.
     */
    private val clickLock: TimeoutLock = TimeoutLock(1000L)
    /**
     * Counts are keyed by link URL, so switching back to an earlier link shows its cached count
     * again.
     */
    private val actionClickCounts: MutableMap<String?, Int> = mutableMapOf<String?, Int>()
    val snippets: MutableList<ActionLinksSnippetViewContract> = arrayListOf()

    init {
        // Starts at the number of available links, or 0 when there are none, so isExpanded is
        // already true when any links exist.
        selectedIndex = actionLinks?.links?.size ?: 0
    }

    override val actionLink: ActionLink?
        get() = selectedLink

    override val isExpanded: Boolean
        get() = selectedIndex > 0 || linkTitle != null

    /**
     * Creates the bottom sheet with options and configures it for use.
     */
    private fun showBottomSheet() {
        // The !! throws if the context does not resolve to an activity. The only call passes
        // false, so the sheet always uses the regular themed context.
        val adapter: ModalAdapter<ActionLinkOptions> = createAdapter(context.toActivity()!!, false)
        adapter.setItems(buildOptions())
        val bottomSheetBuilder = ModalBottomSheet.Builder(context.toActivity()!!)
        bottomSheetBuilder.setAdapter(adapter, true)
        bottomSheet = bottomSheetBuilder.show("ALPRESENTER")
    }

    /**
     * Creates the adapter and configures it for use. Use dark theme if needed.
     */
    private fun createAdapter(baseContext: Context, isDarkTheme: Boolean): ModalAdapter<ActionLinkOptions> {
        // The dark branch wraps the given context, while the light branch takes the helper's
        // themed context and does not use baseContext at all.
        val themedContext: Context = if (isDarkTheme) DarkThemeHelper.INSTANCE.getDarkContext(baseContext)
        else VKThemeHelper.themedContext()
        val builder = ModalAdapter.Builder<ActionLinkOptions>()
        builder.setLayout(R.layout.actions_popup_item, LayoutInflater.from(themedContext))
        builder.setBinder(ActionLinkOptionsAdapter())
        builder.setListener(object : ModalAdapter.OnItemClickListener<ActionLinkOptions> {
            override fun onItemClick(view: View, item: ActionLinkOptions, pos: Int) {
                handleOption(item)
                dismissSheetDelayed(view)
            }

            private fun dismissSheetDelayed(view: View) {
                // Dismissal waits the platform short animation time in milliseconds, so the item
                // click handling runs before the sheet goes away. The field is then cleared, which
                // lets the next click build a fresh sheet.
                view.postDelayed(Runnable {
                    bottomSheet?.dismiss()
                    bottomSheet = null
                }, baseContext.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            }
        })
        return builder.build()
    }

    private fun handleOption(option: ActionLinkOptions) {
        // Dispatches on the view id stored in each option. An id that matches none of the three
        // branches does nothing.
        if (option.getId() == R.id.live_action_link_goto) openLink()
        else if (option.getId() == R.id.live_action_link_change) {
            showActionLinkSelection()
        } else if (option.getId() == R.id.live_action_link_delete) showDeleteConfirmation()
    }

    private fun showDeleteConfirmation() {
        val builder: VkAlertDialog.Builder =
            VkAlertDialog.Builder(context)
        builder.setMessage(context.getString(R.string.live_broadcast_delete_link_titile))
        builder.setPositiveButton(R.string.live_yes, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                // Clearing goes through the server request, so the link stays shown until
                // deleteActionLink completes.
                clearSelectedLink()
            }
        })
        builder.setNegativeButton(R.string.cancel, DismissClickListener)
        builder.show()
    }

    /**
     * Builds a list of the options that will be displayed in the bottom sheet.
     */
    private fun buildOptions(): List<ActionLinkOptions> {
        val options: MutableList<ActionLinkOptions> = arrayListOf<ActionLinkOptions>()
        // GOTO is listed only when isGotoAllowed holds, so the sheet shows either three options or
        // just change and delete.
        if (isGotoAllowed) options.add(ActionLinkOptions.GOTO)
        options.add(ActionLinkOptions.CHANGE)
        options.add(ActionLinkOptions.DELETE)
        return options
    }

    /**
     * Opens the selected link, or its poll when polls are enabled.
     */
    private fun openLink() {
        // Returns early with nothing selected. Otherwise isVisible is set, which hides the snippet
        // links, and the click is tracked in both branches.
        val actionLink: ActionLink = actionLink ?: return
        isVisible = true
        // A poll link opens as a poll only when polls are enabled; with polls disabled, it opens
        // by URL like any other link.
        if (isPollEnabled && actionLink.type == "poll") {
            LiveVideoController.getInstance()
                .trackActionLinkClick(video.ownerId, video.videoId).subscribe()
            openPoll()
        } else {
            LiveVideoController.getInstance()
                .trackActionLinkClick(video.ownerId, video.videoId).subscribe()
            ActionLinksBridge.getInstance().openLink(context, actionLink.url)
        }
    }

    override fun showActionLinkSelection() {
        // Groups are passed as negative owner ids.
        var ownerID = 0
        // The elvis branch runs only when group is null, because the assignment lambda yields
        // Unit. With a group of id 42 the owner is -42, with only a user it is the user's uid, and
        // with neither it stays 0.
        group?.let {
            ownerID = -it.id
        } ?: let {
            userProfile?.let {
                ownerID = it.uid
            }
        }
        ActionLinksBridge.getInstance().showActionLinkPicker(
            context,
            actionLink,
            ownerID,
            linkTitle,
            !isExpanded,
            !isExpanded,
            true,
            { index ->
                selectedIndex = index
                // isExpanded is read again after selectedIndex changes. For example, index 0 with
                // a null linkTitle makes every snippet run onLinkClick, while index 2 disables
                // their action buttons.
                for (snippet in snippets) {
                    if (isExpanded) {
                        snippet.disableActionButton()
                    } else {
                        snippet.onLinkClick()
                    }
                }
            },
            { link ->
                for (snippet in snippets)
                    snippet.showLinks()
                // The snippets show their links right away, but the selection itself changes only
                // once the server confirms it.
                requestSelectLink(link)
            },
            null
        )
    }

    override fun setCount(count: Int) {
        // With no selected link the count is dropped and the snippets are left unchanged.
        actionLink?.let {
            actionClickCounts[it.url] = count
            snippets.forEach { it.setActionButtonClickCount(count) }
        }
    }

    override fun setActionLink(actionLink: ActionLink?) {
        // The selection counts as unchanged only when the old and new links are both non-null with
        // the same URL. For example, A to A stores the new object silently, while null to null
        // still calls notifyLinkCleared.
        val selectionChanged: Boolean =
            (!(this.selectedLink != null && actionLink != null && this.selectedLink!!.url == actionLink.url))
        selectedLink = actionLink
        if (!selectionChanged) return
        if (actionLink == null) notifyLinkCleared()
        else {
            if (isStatsEnabled) liveStat.trackActionLinkShown(actionLink.type, actionLink.url)
            notifyLinkSelected()
        }
    }

    override fun setListener(snippet: ActionLinksSnippetViewContract) {
        snippets.add(snippet)
    }

    /**
     * Returns 0 when no link is selected or when no count has been stored for its URL.
     */
    override fun getCount(): Int = actionClickCounts[actionLink?.url] ?: 0

    override fun onActionLinkClick() {
        if (actionLink != null && !clickLock.check()) {
            // On a live video the options sheet is shown, while a recording opens the link
            // straight away.
            if (isLive) {
                showBottomSheet()
            } else {
                openLink()
            }
        }
    }

    override fun hasActionLink(): Boolean = actionLink != null

    override fun setEnabled(enabled: Boolean) = snippets.forEach { if (enabled) it.enableActionButton() else it.disableActionButton() }

    /**
     * Clears only the local state, without the server call that clearSelectedLink makes.
     */
    override fun reset() = setActionLink(null)

    override fun hide() {
        isVisible = false
    }

    override fun requestSelectLink(actionLink: ActionLink) {
        // Disposing the previous observer means only the latest request can apply its link.
        disposable?.dispose()
        disposable = object : DisposableObserver<Boolean>() {
            override fun onNext(state: Boolean) {}

            // Errors are swallowed, so a failed request leaves the current selection as it was.
            override fun onError(e: Throwable) {}

            override fun onComplete() {
                setActionLink(actionLink)
                disposable = null
            }
        }.apply {
            LiveVideoController.getInstance()
                .setActionLink(video.ownerId, video.videoId, actionLink.url).subscribe(this)
        }
    }

    override fun notifyLinkSelected() {
        for (snippet in snippets) {
            snippet.clearLinks()
        }
    }

    override fun notifyLinkCleared() {
        for (snippet in snippets) {
            snippet.enableActionButton()
        }
    }

    override fun openPoll() {
        // Expects an id of the form owner_survey with both parts integers. For example, "12_34"
        // opens survey 34 of owner 12, and a missing or non-numeric part makes the indexing or
        // toInt throw.
        val ids: List<String> = actionLink?.id?.split("_") ?: return
        val ownerId: Int = ids[0].toInt()
        val surveyId: Int = ids[1].toInt()
        ActionLinksBridge.getInstance().openPoll(context, ownerId, surveyId)
    }

    /**
     * Requests to clear out the selected link.
     */
    override fun clearSelectedLink() {
        // Cancels any pending select request first, so a late selection cannot overwrite the
        // deletion.
        disposable?.dispose()
        disposable = object : DisposableObserver<Boolean>() {
            override fun onNext(state: Boolean) {}

            override fun onError(e: Throwable) {}

            override fun onComplete() {
                setActionLink(null)
                disposable = null
            }
        }.apply {
            LiveVideoController.getInstance()
                .deleteActionLink(video.ownerId, video.videoId).subscribe(this)
        }
    }

    /**
     * Binds the sheet rows, using the referrer to cache the text and icon views of each row
     * layout.
     */
    private class ActionLinkOptionsAdapter : ModalItemBinder<ActionLinkOptions>() {
        override fun createReferrer(view: View): ViewReferrer {
            val viewReferrer = ViewReferrer()
            viewReferrer.addView(view.findViewById(R.id.action_text))
            val action_icon = view.findViewById<View>(R.id.action_icon)
            val imageView: ImageView = action_icon as ImageView
            // The icon is tinted with the secondary icon color and made visible once, when the row
            // is created, not on every bind.
            imageView.setColorFilter(VKThemeHelper.resolveColor(R.attr.icon_secondary))
            imageView.show()
            viewReferrer.addView(action_icon)
            return viewReferrer
        }

        override fun bind(referrer: ViewReferrer, item: ActionLinkOptions, position: Int) {
            // The casts allow null, but the !! below throws if the row layout lacks either view.
            val title = referrer.findView(R.id.action_text) as TextView?
            val icon = referrer.findView(R.id.action_icon) as ImageView?
            title!!.setText(item.getNameResId())
            icon!!.setImageResource(item.getIconResId())
        }
    }

    /**
     * id is a view id that handleOption matches on, while iconResId and nameResId supply the
     * drawable and text of the row.
     */
    private enum class ActionLinkOptions(
        @StringRes private val id: Int,
        private val iconResId: Int,
        private val nameResId: Int
    ) {
        GOTO(
            R.id.live_action_link_goto, R.drawable.ic_link_24,
            R.string.live_broadcast_goto_link
        ),
        CHANGE(
            R.id.live_action_link_change, R.drawable.ic_attachment_24,
            R.string.live_broadcast_change_link
        ),
        DELETE(
            R.id.live_action_link_delete, R.drawable.ic_delete_24,
            R.string.live_broadcast_delete_link
        );

        fun getIconResId(): Int {
            return iconResId
        }

        fun getNameResId(): Int {
            return nameResId
        }

        fun getId(): Int {
            return id
        }

    }

    /**
     * One shared listener serves as the cancel action, closing the dialog without changing the
     * link.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    companion object
}
