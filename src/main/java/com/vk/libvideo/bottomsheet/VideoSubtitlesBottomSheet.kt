/*
 * Builds and shows a bottom sheet listing an Off row plus one row per caption track, with a check
 * icon on the active one. show fills SubtitleItem rows, binds them through SubtitleRowAdapter into
 * a ModalAdapter, and stores the listener and the shown sheet in the object's private fields. A
 * row click passes the row id to that listener, then dismisses the stored sheet after a short
 * delay. The dismiss listener clears the stored sheet and reports the close to the dialog
 * callback. Because this state lives in a singleton, each show call replaces the listener and
 * sheet from the previous one.
 */
package com.vk.libvideo.bottomsheet

import com.vk.libvideo.R

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Pair
import com.vk.core.dialogs.adapter.ModalAdapter
import com.vk.core.dialogs.adapter.ModalItemBinder
import com.vk.core.dialogs.adapter.ViewReferrer
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Dismissable
import com.vk.navigation.ModalDialogCallback
import java.util.Locale

object VideoSubtitlesBottomSheet {

    /**
     * id is the value the selection listener receives on click; selected decides whether the row
     * shows its check icon.
     */
    class SubtitleItem(val id: Int, val title: String, val selected: Boolean)

    class SubtitleRowAdapter : ModalItemBinder<SubtitleItem>() {
        override fun createReferrer(view: View): ViewReferrer {
            val referrer = ViewReferrer()
            referrer.addView(view.findViewById<View>(R.id.action_text))
            val icon = view.findViewById<ImageView>(R.id.action_check_icon)
            // The check icon is tinted once when the row view is created, so bind only has to
            // toggle its visibility.
            icon.setColorFilter(VKThemeHelper.resolveColor(R.attr.action_sheet_action_foreground))
            referrer.addView(icon)
            return referrer
        }

        override fun bind(referrer: ViewReferrer, item: SubtitleItem, position: Int) {
            val title = referrer.findView(R.id.action_text) as TextView
            val icon = referrer.findView(R.id.action_check_icon) as ImageView

            title.text = item.title
            // GONE rather than INVISIBLE, so unselected rows reserve no space for the icon.
            icon.visibility = if (item.selected) View.VISIBLE else View.GONE
        }
    }

    class ItemClickListener(private val context: Context) :
        ModalAdapter.OnItemClickListener<SubtitleItem> {
        override fun onItemClick(view: View, item: SubtitleItem, position: Int) {
            // The id is either the Off row's resource id or a negated caption key built in show.
            // Nothing is sent if no listener was stored.
            selectionListener?.onActionSelected(item.id)
            scheduleDismiss(view)
        }

        private fun scheduleDismiss(view: View) {
            // Dismissal waits for the platform's short animation duration, read from a system
            // integer resource in milliseconds.
            val delay = context.resources.getInteger(android.R.integer.config_shortAnimTime)
            view.postDelayed(DismissSheetRunnable, delay.toLong())
        }

        private object DismissSheetRunnable : Runnable {
            override fun run() {
                // Dismisses whichever sheet show stored last and clears the reference. If the
                // reference was already cleared, the call does nothing.
                sheet?.dismiss()
                sheet = null
            }
        }
    }

    private fun buildAdapter(context: Context): ModalAdapter<SubtitleItem> {
        val builder = ModalAdapter.Builder<SubtitleItem>()
        builder.setLayout(
            R.layout.actions_popup_item,
            LayoutInflater.from(DarkThemeHelper.INSTANCE.getDarkContext(context))
        )
        builder.setBinder(SubtitleRowAdapter())
        builder.setListener(ItemClickListener(context))
        return builder.build()
    }

    fun show(
        activity: Activity,
        captions: Pair<Int, Pair<String, String>>?,
        captionIndices: SparseArray<Pair<String, String>>,
        listener: ModalDialogsController.ActionListener?,
        dialogCallback: ModalDialogCallback?
    ): Dismissable {

        // Stored in the object, so it replaces any listener from an earlier show and is read by
        // every ItemClickListener.
        selectionListener = listener

        // build items
        val items = mutableListOf<SubtitleItem>()
        items.add(
            SubtitleItem(
                R.id.video_subtitles_off,
                activity.getString(R.string.video_playback_subtitles_off),
                captions?.first ?: -1 == -1
            )
        )

        for (i in 0 until captionIndices.size()) {
            val index = captionIndices.keyAt(i)
            // The first string of each pair is used as a language code. A Locale with an empty
            // country gives that language's display name in the default locale.
            val lang = Locale(captionIndices[index].first, "")
            var langStr = lang.displayLanguage
            // An unknown code yields an empty name, which is kept as is. Otherwise the first
            // letter is uppercased, e.g. french becomes French.
            if (langStr.isNotEmpty()) {
                langStr = langStr.substring(0, 1).uppercase(Locale.getDefault()) +
                        langStr.substring(1)
            }
            items.add(
                SubtitleItem(
                    index * -1,
                    langStr,
                    captions?.first != null && index == captions.first
                )
            )
        }

        // build adapter
        val adapter = buildAdapter(activity)
        adapter.setItems(items)

        // build and show dialog
        val builder = ModalBottomSheet.Builder(activity)
        builder.setOnDismissListener(DismissListener(dialogCallback))
        builder.setOnCancelListener(CancelListener(dialogCallback))
        builder.setAdapter(adapter, true)
        builder.setOnButtonClick(SheetButtonAction)
        // The tag passed here is the same one that both close listeners report to dialogCallback.
        sheet = builder.show("video_subtitles")

        return sheet as ModalBottomSheet
    }

    private var selectionListener: ModalDialogsController.ActionListener? = null
    private var sheet: ModalBottomSheet? = null

    object SheetButtonAction : (View) -> Unit {
        override fun invoke(view: View) {
            hideSheet(view)
        }

        private fun hideSheet(view: View) {
            // Hides rather than dismisses, and leaves the stored reference in place.
            sheet?.hide()
        }
    }

    class CancelListener(private val dialogCallback: ModalDialogCallback?) :
        ModalDialogInterface.OnCancelListener {
        override fun onCancel(dialog: ModalBottomSheet) {
            dialogCallback?.onDismissed("video_subtitles")
        }
    }

    class DismissListener(private val dialogCallback: ModalDialogCallback?) :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface) {
            // Clearing the reference here also covers dismissals that do not go through the
            // row-click runnable.
            sheet = null
            dialogCallback?.onDismissed("video_subtitles")
        }
    }
}
