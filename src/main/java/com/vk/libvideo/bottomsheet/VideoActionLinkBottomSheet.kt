/*
 * Shows a bottom sheet of menu actions for a video's action link and carries out the one the user
 * taps. show builds a ModalAdapter whose click listener passes each tapped item to handleAction
 * and then posts a delayed dismiss. The open sheet is kept in bottomSheet, so both handleAction
 * and the dismiss runnable can close it. Removing the link goes through a yes/no alert before
 * VideoBridge is called, and statistics go to the controller once the sheet is closed.
 */
package com.vk.libvideo.bottomsheet

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vk.bridges.ActionLinksBridge
import com.vk.bridges.AuthBridge
import com.vk.bridges.VideoBridge
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder as ModalAdapterBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.dialogs.bottomsheet.MenuBottomSheetAction
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.common.VideoFile
import com.vk.extensions.setupView
import com.vk.libvideo.R
import com.vk.navigation.ModalDialogCallback

class VideoActionLinkBottomSheet(
    private var video: VideoFile,
    bridge: AuthBridge,
    private val callback: ModalDialogCallback,
    private val controller: ModalDialogsController,
) {
    private var bottomSheet: ModalBottomSheet? = null

    /**
     * Worked out again on every read from the current video. A fully subscribed video gets open,
     * stats and remove (orders 0, 1, 2); any other video gets only open.
     */
    val actions: List<MenuBottomSheetAction>
        get() = if (video.isFullSubscribed)
            listOf(MenuActions.openAction, MenuActions.statAction, MenuActions.removeAction)
        else listOf(MenuActions.openAction)

    /**
     * Shared action definitions; handleAction dispatches on each action's id, and order sets its
     * position in the list.
     */
    object MenuActions {

        val openAction = MenuBottomSheetAction(
            R.id.video_action_link_open,
            title = R.string.video_action_link_bottom_sheet_open,
            order = 0
        )

        val statAction = MenuBottomSheetAction(
            R.id.video_action_link_stat,
            title = R.string.video_action_link_bottom_sheet_stat,
            order = 1
        )

        val removeAction = MenuBottomSheetAction(
            R.id.video_action_link_remove,
            title = R.string.video_action_link_bottom_sheet_remove,
            order = 2
        )
    }

    private class ActionItemAdapter : ModalAdapterBinder<MenuBottomSheetAction>() {

        override fun bind(
            referrer: ViewReferrer,
            item: MenuBottomSheetAction,
            position: Int
        ) {
            val view = (referrer.findView(R.id.action_text) as TextView)
            view.setText(item.title)
        }

        /**
         * Registers the text view first and then the icon. The icon is tinted with the theme's
         * action foreground colour once, when its row view is created, not on every bind.
         */
        override fun createReferrer(v: View): ViewReferrer {
            val viewReferrer = ViewReferrer()
            viewReferrer.addView(v.findViewById<View>(R.id.action_text))
            val icon = v.findViewById<View>(R.id.action_icon) as ImageView
            icon.setColorFilter(VKThemeHelper.resolveColor(R.attr.action_sheet_action_foreground))
            icon.setupView()
            viewReferrer.addView(icon)
            return viewReferrer
        }
    }

    private fun createAdapter(
        context: Context,
        sheet: VideoActionLinkBottomSheet
    ): ModalAdapter<MenuBottomSheetAction> {
        // Each row is inflated from actions_popup_item, and each tap goes to
        // ActionItemClickListener bound to the given sheet and context.
        val builder = ModalAdapter.Builder<MenuBottomSheetAction>()
        builder.setLayout(R.layout.actions_popup_item, LayoutInflater.from(context))
        builder.setBinder(ActionItemAdapter())
        builder.setListener(ActionItemClickListener(sheet, context))
        return builder.build()
    }

    private fun handleAction(context: Context, action: MenuBottomSheetAction) {
        // An id that matches none of the three branches does nothing.
        when (action.id) {
            R.id.video_action_link_open -> {
                // With no action link, open does nothing and no click is reported; otherwise the
                // click is reported before the target is opened.
                video.actionLink?.let { actionLink ->
                    ActionLinksBridge.instance().reportClick(video.videoId, video.ownerId)
                    ActionLinksBridge.instance().open(context, actionLink.target())
                }
            }
            R.id.video_action_link_remove -> {
                showRemoveDialog(context, video)
            }
            R.id.video_action_link_stat -> {
                // The sheet is closed before the stats are shown; if bottomSheet is already null,
                // the dismiss call is skipped.
                bottomSheet?.dismiss()
                controller.showLinkStats(context)
            }
        }
    }

    private fun showRemoveDialog(context: Context, file: VideoFile) {
        val builder = VkAlertDialog.Builder(context)
        // Only the positive button removes the link; the negative button has no listener, so it
        // only closes the alert.
        builder.setPositiveButton(android.R.string.yes, RemoveClickListener(context, file))
        builder.setNegativeButton(android.R.string.no, null)
        builder.setTitle(R.string.video_action_link_remove_title)
        builder.setMessage(R.string.video_action_link_remove_message)
        builder.show()
    }

    fun show(activity: Activity): ModalBottomSheet {
        val adapter = createAdapter(activity, this)
        // The item list is fixed here, so later changes to video do not update a sheet that is
        // already open.
        adapter.setItems(actions)

        val builder = ModalBottomSheet.Builder(activity)
        builder.setOnDismissListener(DialogInterface.OnDismissListener { bottomSheet = null })
        builder.setOnDismissListener(DialogInterface.OnDismissListener { callback.onDismissed(BOTTOM_SHEET_NAME) })
        builder.setOnShowListener(ModalDialogInterface.OnShowListener { callback.onShown(BOTTOM_SHEET_NAME) })
        builder.setAdapter(adapter, true)

        // The returned sheet is stored so that handleAction and DismissRunnable can close it
        // later.
        val sheet = builder.show(BOTTOM_SHEET_NAME)
        bottomSheet = sheet
        return sheet
    }

    private class ActionItemClickListener(
        private val sheet: VideoActionLinkBottomSheet,
        private val context: Context
    ) : ModalAdapter.OnItemClickListener<MenuBottomSheetAction> {

        override fun onItemClick(v: View, item: MenuBottomSheetAction, position: Int) {
            sheet.handleAction(context, item)

            // The dismiss is posted for every action, including remove, so the sheet closes while
            // the separate remove alert stays open.
            scheduleDismiss(v)
        }

        private class DismissRunnable(private val listener: ActionItemClickListener) : Runnable {

            override fun run() {
                // The safe call covers a sheet that was already cleared, and setting the field to
                // null makes any later dismiss attempt do nothing.
                listener.sheet.bottomSheet?.dismiss()
                listener.sheet.bottomSheet = null
            }
        }

        // Closes the sheet once the short click animation has had time to play.
        private fun scheduleDismiss(v: View) {
            // The platform's short animation duration in milliseconds, used as the delay before
            // the dismiss runs.
            val prematureDismissTime =
                context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            v.postDelayed(DismissRunnable(this), prematureDismissTime)
        }
    }

    private class RemoveClickListener(
        private val context: Context,
        private val file: VideoFile
    ) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, which: Int) {
            VideoBridge.instance().removeActionLink(context, file)
        }
    }

    companion object {

        /**
         * Passed to builder.show and to the callback's onShown and onDismissed calls, so this
         * sheet is identified by the same name each time.
         */
        private const val BOTTOM_SHEET_NAME = "video_actions_link_details_bottom_sheet"
    }
}
