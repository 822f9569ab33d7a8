/*
 * Shows a bottom sheet with seven fixed playback speeds, from 0.25 to 2.0, and puts a check icon
 * on the row whose value equals the given speed. show() stores the listener and the sheet in
 * object-level fields that the nested click and dismiss listeners use, and each call overwrites
 * both. A row click reports the row's view id at once, then dismisses the sheet after the
 * platform's short animation time. Dismissing or hiding the sheet reports the "video_quality" tag
 * to the optional callback.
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
import com.vk.core.dialogs.adapter.ModalItemBinder as ModalAdapterBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Dismissable
import com.vk.libvideo.R
import com.vk.navigation.ModalDialogCallback

internal object VideoSpeedBottomSheet {

    /**
     * Sheet from the latest show(). It is read by forwarded view clicks and by the delayed
     * dismiss, and cleared on dismiss.
     */
    private var currentSheet: ModalBottomSheet? = null

    /**
     * Listener from the latest show(), read by SpeedClickListener.
     */
    private var controller: ModalDialogsController.ActionListener? = null

    /**
     * One row: the view id reported on click, its label and whether its check icon is shown.
     */
    private class SpeedItem(
        val id: Int,
        @StringRes val titleResId: Int,
        val selected: Boolean
    )

    /**
     * The speed is compared exactly. A value outside the seven, for example 1.1f, leaves every row
     * unchecked, and at most one row can be checked.
     */
    fun show(activity: Activity, speed: Float, controller: ModalDialogsController.ActionListener, callback: ModalDialogCallback?): Dismissable {
        this.controller = controller
        val menu = ArrayList<SpeedItem>()
        menu.add(SpeedItem(R.id.video_playback_speed_025, R.string.video_playback_speed_025, speed == 0.25f))
        menu.add(SpeedItem(R.id.video_playback_speed_050, R.string.video_playback_speed_050, speed == 0.5f))
        menu.add(SpeedItem(R.id.video_playback_speed_075, R.string.video_playback_speed_075, speed == 0.75f))
        menu.add(SpeedItem(R.id.video_playback_speed_normal, R.string.video_playback_speed_normal, speed == 1.0f))
        menu.add(SpeedItem(R.id.video_playback_speed_125, R.string.video_playback_speed_125, speed == 1.25f))
        menu.add(SpeedItem(R.id.video_playback_speed_150, R.string.video_playback_speed_150, speed == 1.5f))
        menu.add(SpeedItem(R.id.video_playback_speed_200, R.string.video_playback_speed_200, speed == 2.0f))

        val adapter = createAdapter(activity).apply {
            setItems(menu)
        }

        val modalBottomSheetBuilder = ModalBottomSheet.Builder(activity)
        modalBottomSheetBuilder.setOnDismissListener(SpeedDismissListener(callback))
        modalBottomSheetBuilder.setOnSheetHiddenListener(SpeedHideListener(callback))
        modalBottomSheetBuilder.setAdapter(adapter, true)
        /**
         * Clicks on the sheet's view go to the sheet stored at click time, and do nothing once the
         * field is null.
         */
        modalBottomSheetBuilder.setOnViewClickListener { currentSheet?.onViewClicked() }
        /**
         * This tag must match the one reported by SpeedDismissListener and SpeedHideListener.
         */
        val sheet = modalBottomSheetBuilder.show("video_quality")
        currentSheet = sheet
        return sheet
    }

    /**
     * The click listener keeps the context so it can read the animation duration for the delayed
     * dismiss.
     */
    private fun createAdapter(context: Context): ModalAdapter<SpeedItem> {
        return ModalAdapter.Builder<SpeedItem>().apply {
            setLayout(R.layout.actions_popup_item, LayoutInflater.from(DarkThemeHelper.INSTANCE.getDarkContext(context)))
            setBinder(SpeedItemBinder())
            setListener(SpeedClickListener(context))
        }.build()
    }

    private class SpeedItemBinder : ModalAdapterBinder<SpeedItem>() {

        /**
         * Views are registered as title then check icon. The icon tint is set once per created
         * view.
         */
        override fun createReferrer(itemView: View): ViewReferrer {
            return ViewReferrer().apply {
                // Title
                addView(itemView.findViewById(R.id.action_text))

                // Icon
                addView(itemView.findViewById<ImageView>(R.id.action_check_icon).apply {
                    setColorFilter(VKThemeHelper.resolveColor(R.attr.action_sheet_action_foreground))
                })
            }
        }

        /**
         * The check icon's visibility is set on every bind, so a reused row never keeps another
         * row's check.
         */
        override fun bind(referrer: ViewReferrer, item: SpeedItem, position: Int) {
            // Title
            (referrer.findView(R.id.action_text) as TextView).apply {
                setText(item.titleResId)
            }

            // Icon
            (referrer.findView(R.id.action_check_icon) as ImageView).apply {
                visibility = if (item.selected) View.VISIBLE else View.GONE
            }
        }
    }

    private class SpeedClickListener(private val context: Context) : ModalAdapter.OnItemClickListener<SpeedItem> {
        override fun onItemClick(view: View, item: SpeedItem, position: Int) {
            // The selection is reported immediately. Only the dismissal is delayed.
            controller?.onActionSelected(item.id)
            dismissDelayed(view)
        }

        private fun dismissDelayed(view: View) {
            // The runnable reads currentSheet when it runs, not when it is posted. If the sheet
            // was dismissed during the delay, the field is already null and the dismiss is
            // skipped.
            view.postDelayed({
                currentSheet?.dismiss()
                currentSheet = null
            },context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        }
    }

    private class SpeedDismissListener(private val callback: ModalDialogCallback?) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // Clearing the field stops forwarded view clicks and the delayed dismiss from acting
            // on a closed sheet.
            currentSheet = null
            callback?.onDismissed("video_quality")
        }
    }

    private class SpeedHideListener(private val callback: ModalDialogCallback?) : ModalDialogInterface.OnSheetHiddenListener {
        override fun onSheetHidden(modalBottomSheet: ModalBottomSheet) {
            // Reports the same tag as SpeedDismissListener but does not clear currentSheet. If
            // both fire, the callback receives the tag twice.
            callback?.onDismissed("video_quality")
        }
    }
}
