/*
 * Builds the video options menu as a ModalBottomSheet backed by a ModalAdapter of
 * MenuBottomSheetAction items. It stores the callback, the remove lambda and the sheet in this
 * object's fields, so listener objects declared elsewhere can reach them. Because the object is a
 * single instance, showing a second menu overwrites the first menu's fields. showRemoveDialog
 * stands apart: it is a plain AlertDialog that reports its own shown and dismissed events under
 * "video_remove".
 */
package com.vk.libvideo.bottomsheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.bottomsheet.MenuBottomSheetAction
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.util.Dismissable
import com.vk.dto.common.VideoFile
import com.vk.libvideo.R
import com.vk.navigation.ModalDialogCallback

/**
 * The video's menu sheet (share; remove when the video is in the user's videos or his own) and the
 * dialog that asks before a removal. The last shown sheet, its callback and its remove action are
 * kept here for the sheet's listeners.
 */
internal object VideoBottomSheet {

    /**
     * These fields are set by showMainMenu before the sheet is shown, and they are read by the
     * sheet's click, show and dismiss handling.
     */
    var callback: ModalDialogCallback? = null
    var removeCallback: (() -> Unit)? = null
    var sheet: ModalBottomSheet? = null

    /**
     * Used both as the sheet's show tag and as the name reported to the callback's onShown.
     */
    private const val TAG = "video_options"

    /**
     * The referrer keeps the row's action_text view; bind writes the action's title resource into
     * it.
     */
    private object ActionBinder : ModalItemBinder<MenuBottomSheetAction>() {
        override fun createReferrer(parent: View) = ViewReferrer().apply { addView(parent.findViewById(R.id.action_text)) }

        override fun bind(referrer: ViewReferrer, item: MenuBottomSheetAction, position: Int) {
            (referrer.findView(R.id.action_text) as TextView).setText(item.title)
        }
    }

    fun showMainMenu(
        activity: Activity,
        video: VideoFile,
        link: String?,
        ref: String?,
        flags: Int,
        callback: ModalDialogCallback?,
        forceDarkTheme: Boolean,
        onRemove: () -> Unit
    ): Dismissable {
        this.callback = callback
        this.removeCallback = onRemove
        // Share is always present and comes first; remove, when added, carries order 1.
        val actions = arrayListOf(MenuBottomSheetAction(R.id.share, title = R.string.video_action_share))
        // Remove is offered when the video is added or editable. For example, someone else's video
        // that was not added gets only share.
        if (video.added || video.canEdit) {
            actions.add(MenuBottomSheetAction(R.id.remove, title = R.string.video_action_remove, order = 1))
        }
        // Rows are inflated from the dark-theme context of the activity.
        val adapter = ModalAdapter.Builder<MenuBottomSheetAction>()
            .setLayout(R.layout.actions_popup_item, LayoutInflater.from(DarkThemeHelper.INSTANCE.getDarkContext(activity)))
            .setBinder(ActionBinder)
            .setListener(object : ModalAdapter.OnItemClickListener<MenuBottomSheetAction> {
                override fun onItemClick(view: View, item: MenuBottomSheetAction, position: Int) {
                    // The sheet is closed before the action runs. Remove goes to
                    // VideoBottomSheetRemoveCallback, which gets no arguments here. Other items
                    // build a VideoBottomSheetOnActionLambda with the video, the item and the
                    // activity, and invoke it at once.
                    sheet?.dismiss()
                    if (item.id == R.id.remove) VideoBottomSheetRemoveCallback() else VideoBottomSheetOnActionLambda(video, item, activity)()
                }
            })
            .build()
        adapter.setItems(actions)
        // The shown sheet is stored through also, so later clicks can dismiss it through the sheet
        // field.
        return ModalBottomSheet.Builder(activity)
            .setOnDismissListener(VideoBottomSheetDismissListener)
            .setOnShowListener(object : ModalDialogInterface.OnShowListener {
                override fun onShow(sheet: ModalBottomSheet) {
                    // Reads the object's field, so it reports to whichever callback the latest
                    // showMainMenu stored.
                    VideoBottomSheet.callback?.onShown(TAG)
                }
            })
            .setOnViewCreatedListener(VideoBottomSheetViewCreatedListener(forceDarkTheme))
            .setAdapter(adapter, true)
            .show(TAG)
            .also { sheet = it }
    }

    /** Asks whether to take the video out of the user's videos; yes runs [onRemove]. */
    fun showRemoveDialog(
        activity: Activity,
        video: VideoFile,
        forceDarkTheme: Boolean,
        callback: ModalDialogCallback?,
        onRemove: () -> Unit
    ): AlertDialog {
        // Reported before the dialog is built.
        callback?.onShown("video_remove")
        // The message puts the video's title into the question. Yes runs onRemove, and no only
        // closes the dialog. Both ways end in the dismiss report.
        return AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.video_remove_question, video.title))
            .setPositiveButton(android.R.string.yes) { _, _ -> onRemove() }
            .setNegativeButton(android.R.string.no, null)
            .setOnDismissListener { callback?.onDismissed("video_remove") }
            .show()
    }
}
