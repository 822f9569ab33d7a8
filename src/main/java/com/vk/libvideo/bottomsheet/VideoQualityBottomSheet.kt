/*
 * Shows a picker sheet of video quality options and reports the tapped one to a listener. show
 * stores the listener and the resulting sheet in object-level fields and maps each quality to a
 * QualityItem. It also builds an adapter whose click listener reports the choice and then
 * dismisses the sheet after the short animation time. The dismiss listener clears the stored sheet
 * and reports "video_quality" to the caller's callback. Because sheet and callback are shared
 * fields, a second show replaces the listener and sheet kept from the first.
 */
package com.vk.libvideo.bottomsheet

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder as ModalAdapter1
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Dismissable
import com.vk.libvideo.R
import com.vk.libvideo.VideoUtils
import com.vk.navigation.ModalDialogCallback

object VideoQualityBottomSheet {

    /**
     * One row. quality is the value sent to the listener, titleRes is the label, and isSelected
     * controls the check icon.
     */
    class QualityItem(val quality: Int, @StringRes val titleRes: Int, val isSelected: Boolean)

    class QualitySheetCallback(private val callback: ModalDialogCallback?) : ModalDialogInterface.OnShowListener {
        override fun onShow(sheet: ModalBottomSheet) {
            callback?.onShown("video_quality")
        }
    }

    private class QualityDismissListener(private val callback: ModalDialogCallback?) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface) {
            // Cleared before reporting, so a pending ClearSheetTask later finds nothing to
            // dismiss.
            sheet = null
            callback?.onDismissed("video_quality")
        }
    }

    /**
     * Assigned by show after the sheet appears, and cleared on dismiss or by ClearSheetTask. The
     * view-created listener and ClearSheetTask read it.
     */
    private var sheet: ModalBottomSheet? = null

    /**
     * Overwritten on every show. Clicks read this field at tap time rather than a value captured
     * at build time.
     */
    private var callback: ModalDialogsController.ActionListener? = null

    class QualityItemClickListener(private val context: Context) : ModalAdapter.OnItemClickListener<QualityItem> {

        override fun onItemClick(view: View, item: QualityItem, position: Int) {
            // item.quality holds the value show derived with VideoUtils.getQualityIconRes.
            callback?.onActionSelected(item.quality)
            scheduleSheetClear(view)
        }

        // Dismisses the sheet after the short animation delay.
        private fun scheduleSheetClear(view: View) {
            // The delay is the platform's short animation duration in milliseconds, read from
            // resources on each click.
            view.postDelayed(ClearSheetTask, context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        }

        /**
         * One shared runnable serves every click. If the sheet was already dismissed and cleared,
         * run has no sheet to act on.
         */
        private object ClearSheetTask : Runnable {
            override fun run() {
                sheet?.dismiss()
                sheet = null
            }
        }
    }

    class QualityItemBinder : ModalAdapter1<QualityItem>() {
        /**
         * Registers the text and check icon so bind can find them by id. The icon is tinted once
         * here with the theme's action foreground color.
         */
        override fun createReferrer(view: View): ViewReferrer = ViewReferrer().apply {
            addView(view.findViewById(R.id.action_text))
            addView((view.findViewById<View>(R.id.action_check_icon) as ImageView).apply {
                setColorFilter(VKThemeHelper.resolveColor(R.attr.action_sheet_action_foreground))
            })
        }

        /**
         * Unselected rows hide the check icon with GONE rather than INVISIBLE, so it takes no
         * space.
         */
        override fun bind(referrer: ViewReferrer, item: QualityItem, position: Int) {
            (referrer.findView(R.id.action_text) as TextView).setText(item.titleRes)
            (referrer.findView(R.id.action_check_icon) as ImageView).visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }
    }

    private fun createAdapter(context: Context): ModalAdapter<QualityItem> {
        val builder = ModalAdapter.Builder<QualityItem>()
        // Rows are inflated from a dark-themed context whatever the activity's own theme.
        builder.setLayout(R.layout.actions_popup_item, LayoutInflater.from(DarkThemeHelper.INSTANCE.getDarkContext(context)))
        builder.setBinder(QualityItemBinder())
        builder.setListener(QualityItemClickListener(context))
        return builder.build()
    }

    fun show(
        activity: Activity,
        selectedQuality: Int,
        qualities: List<Int>,
        listener: ModalDialogsController.ActionListener?,
        callback: ModalDialogCallback?
    ): Dismissable {
        this.callback = listener
        // Example: qualities [360, 720] with selectedQuality 720 gives two items, and only the
        // second is marked selected. No row is selected if selectedQuality is absent, and
        // duplicates equal to it are all selected.
        val items = qualities.map {
            QualityItem(
                quality = VideoUtils.getQualityIconRes(it),
                titleRes = VideoUtils.getQualityStringRes(it),
                isSelected = it == selectedQuality
            )
        }
        val adapter = createAdapter(activity)
        adapter.setItems(items)
        return ModalBottomSheet.Builder(activity).apply {
            setOnDismissListener(QualityDismissListener(callback))
            setOnShowListener(QualitySheetCallback(callback))
            setAdapter(adapter, true)
            // Reads the shared sheet field, which is assigned only after show returns in the next
            // step.
            setOnViewCreatedListener { sheet?.applyDarkTheme() }
        }.show("video_quality").apply {
            // Stored so ClearSheetTask and the view-created listener can reach it. The same sheet
            // is returned to the caller as the Dismissable.
            sheet = this
        }
    }
}
