/*
 * Builds and shows a bottom sheet with three playback settings: quality, subtitles and speed. Each
 * row shows the setting's icon and name, with its current value as a subtitle. show() stores the
 * listener and the shown sheet in object-level fields, and the nested click and dismiss listeners
 * later read and clear them. Because the object is a singleton, each show() overwrites both
 * fields. A row click reports the setting's view id to the stored listener and then dismisses the
 * sheet. Dismissing or hiding the sheet reports the "video_playback_settings" tag to the optional
 * callback.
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
import androidx.core.util.Pair
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder as ModalAdapterBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Dismissable
import com.vk.libvideo.R
import com.vk.libvideo.VideoUtils
import com.vk.navigation.ModalDialogCallback
import java.util.Locale

internal object VideoSettingsBottomSheet {

    /**
     * Sheet from the latest show(). It receives forwarded view clicks and is cleared by the click
     * listener and the dismiss listener.
     */
    private var currentSheet: ModalBottomSheet? = null

    /**
     * Listener from the latest show(), read by SettingsClickListener. Nothing in this object
     * clears it.
     */
    private var controller: ModalDialogsController.ActionListener? = null

    /**
     * One row: which setting it is, its current value text, and whether it is drawn as enabled.
     */
    private class SettingsItem(
        val settings: PlaybackSettings,
        val title: String,
        val enabled: Boolean = true
    )

    /**
     * Each entry pairs the view id reported on selection with the row's icon and name string.
     */
    private enum class PlaybackSettings(@StringRes val id: Int, val iconResId: Int, val nameResId: Int) {
        QUALITY(R.id.video_quality, R.drawable.ic_settings_outline_28, R.string.video_playback_quality),
        SUBTITLE(R.id.video_subtitles, R.drawable.ic_subtitles_outline_28, R.string.video_playback_subtitles),
        SPEED(R.id.video_playback_speed, R.drawable.ic_play_speed_outline_28, R.string.video_playback_speed)
    }

    /**
     * Only the inner pair's first string of subtitles is read, as a language code. The returned
     * sheet lets the caller dismiss it.
     */
    fun show(activity: Activity, currentQuality: Int, qualityEnabled: Boolean, subtitles: Pair<Int, Pair<String, String>>?, subtitlesEnabled: Boolean, @StringRes currentPlaybackSpeed: Int, controller: ModalDialogsController.ActionListener, callback: ModalDialogCallback?): Dismissable {
        this.controller = controller
        val adapter = createAdapter(activity)

        // The subtitle text is the "none" string when subtitles are unavailable and the "off"
        // string when no track is given. Otherwise it is the code's display language in the
        // default locale with its first letter uppercased; for example, "en" under a Russian
        // locale gives "английский", which becomes "Английский".
        val lang = if (!subtitlesEnabled) activity.getString(R.string.video_playback_subtitles_none) else if (subtitles == null) {
            activity.getString(R.string.video_playback_subtitles_off)
        } else {
            val currentSubtitles = subtitles.second?.first
            val displayLanguage = Locale(currentSubtitles, "").displayLanguage
            // An empty name is passed through unchanged, because substring(0, 1) would throw on
            // it.
            if (displayLanguage.isNotEmpty())
                "${displayLanguage.substring(0,1).uppercase(Locale.getDefault())}${displayLanguage.substring(1)}"
            else
                displayLanguage
        }

        // List order sets the on-screen order. The speed row takes the default enabled = true.
        val items = listOf(
            SettingsItem(settings = PlaybackSettings.QUALITY, title = activity.getString(VideoUtils.getQualityStringRes(currentQuality)), qualityEnabled),
            SettingsItem(settings = PlaybackSettings.SUBTITLE, title = lang, subtitlesEnabled),
            SettingsItem(settings = PlaybackSettings.SPEED, title = activity.getString(currentPlaybackSpeed))
        )

        adapter.setItems(items)

        val modalBottomSheetBuilder = ModalBottomSheet.Builder(activity)
        modalBottomSheetBuilder.setOnDismissListener(SettingsDismissListener(callback))
        modalBottomSheetBuilder.setOnSheetHiddenListener(SettingsHideListener(callback))
        // Clicks on the sheet's view go to whichever sheet is stored at click time. After
        // currentSheet is cleared, they do nothing.
        modalBottomSheetBuilder.setOnViewClickListener { currentSheet?.onViewClicked() }
        modalBottomSheetBuilder.setAdapter(adapter, true)
        // currentSheet is set only after show() returns, so a view click during show() is not
        // forwarded.
        val sheet = modalBottomSheetBuilder.show("video_playback_settings")
        currentSheet = sheet
        return sheet
    }

    private fun createAdapter(context: Context): ModalAdapter<SettingsItem> {
        return ModalAdapter.Builder<SettingsItem>().apply {
            setLayout(R.layout.actions_popup_double_item, LayoutInflater.from(DarkThemeHelper.INSTANCE.getDarkContext(context)))
            setBinder(SettingsItemBinder())
            setListener(SettingsClickListener())
        }.build()
    }

    private class SettingsItemBinder : ModalAdapterBinder<SettingsItem>() {

        /**
         * The four views are registered in the order content, title, subtitle, icon, and bind
         * finds them by id. The icon tint is applied once per created view, not on each bind.
         */
        override fun createReferrer(itemView: View): ViewReferrer {
            return ViewReferrer().apply {
                // Content view
                addView(itemView.findViewById(R.id.action_content))
                // Title
                addView(itemView.findViewById(R.id.action_title))
                // Subtitle
                addView(itemView.findViewById(R.id.action_subtitle))

                // Icon
                addView(itemView.findViewById<ImageView>(R.id.action_icon).apply {
                    setColorFilter(VKThemeHelper.resolveColor(R.attr.action_sheet_action_foreground))
                })
            }
        }

        /**
         * Every property is set on each bind, so a reused row never keeps the enabled state or
         * opacity of a previous item. A disabled item gets a disabled content view and 40% opacity
         * on its title, subtitle and icon.
         */
        override fun bind(referrer: ViewReferrer, item: SettingsItem, position: Int) {

            (referrer.findView(R.id.action_content) as View).apply {
                isEnabled = item.enabled
            }

            // Title
            (referrer.findView(R.id.action_title) as TextView).apply {
                setText(item.settings.nameResId)
                alpha = if(item.enabled) 1f else 0.4f
            }

            // Subtitle
            (referrer.findView(R.id.action_subtitle) as TextView).apply {
                text = item.title
                alpha = if(item.enabled) 1f else 0.4f
            }

            // Icon
            (referrer.findView(R.id.action_icon) as ImageView).apply {
                setImageResource(item.settings.iconResId)
                alpha = if(item.enabled) 1f else 0.4f
            }
        }
    }

    private class SettingsClickListener : ModalAdapter.OnItemClickListener<SettingsItem> {
        override fun onItemClick(view: View, item: SettingsItem, position: Int) {
            // The id is reported before the sheet is dismissed.
            controller?.onActionSelected(item.settings.id)
            dismissAndClear()
        }

        /**
         * Clearing the field here as well as in SettingsDismissListener leaves it null whichever
         * of the two runs.
         */
        private fun dismissAndClear() {
            currentSheet?.dismiss()
            currentSheet = null
        }
    }

    private class SettingsDismissListener(private val callback: ModalDialogCallback?) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // Clearing the field makes later forwarded view clicks no-ops.
            currentSheet = null
            callback?.onDismissed("video_playback_settings")
        }
    }

    private class SettingsHideListener(private val callback: ModalDialogCallback?) : ModalDialogInterface.OnSheetHiddenListener {
        override fun onSheetHidden(modalBottomSheet: ModalBottomSheet) {
            // Reports the same tag as the dismiss listener but leaves currentSheet set. If both
            // listeners fire, the callback receives the tag twice.
            callback?.onDismissed("video_playback_settings")
        }
    }
}
