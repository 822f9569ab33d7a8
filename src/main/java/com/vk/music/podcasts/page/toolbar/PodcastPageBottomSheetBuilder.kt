/*
 * Builds and shows a modal bottom sheet of podcast actions, optionally topped by a header row for
 * the podcast. show wraps onSelect in an ActionSelectionListener and an AutoDismissListener, and
 * both merged adapters share that listener. Subscribe appears in one place only: the header
 * reports it when clicked, and the action list includes it only when there is no header. The
 * dismiss callback is attached after the sheet is shown.
 */
package com.vk.music.podcasts.page.toolbar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.dto.podcast.PodcastInfo
import com.vk.extensions.onClick
import com.vk.extensions.setPaddings
import com.vk.extensions.setVisible
import com.vk.lists.MergedAdapter
import com.vk.music.bottomsheets.AutoDismissListener
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.actions.MusicBottomSheetActionAdapter
import com.vk.music.view.ThumbsImageView
import com.vtosters.lite.R
import com.vtosters.lite.ui.holder.RecyclerHolder

/**
 * Bottom sheet that shows actions available for a Podcast.
 *
 * Use [show] to display it.
 *
 * @param podcastInfo podcast shown in the header, or null to show no header
 */
class PodcastPageBottomSheetBuilder(private val podcastInfo: PodcastInfo?) {

    /**
     * Header row; a click anywhere on it reports the subscribe action through the shared listener.
     */
    private class HeaderHolder(
        parent: ViewGroup,
        dismissListener: AutoDismissListener<Unit>
    ) : RecyclerHolder<PodcastInfo>(R.layout.vkmp_podcast_options_header, parent) {

        private val thumbView: ThumbsImageView = itemView.findViewById(R.id.cover)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
        private val explicitView: View = itemView.findViewById(R.id.explicit)
        private val actionsView: View = itemView.findViewById(R.id.actions)

        /**
         * Action reported to the listener when the header is clicked.
         */
        private val dismissAction: MusicAction =
            MusicAction(R.id.subscribe, R.drawable.ic_add_24, R.string.vkmp_podcast_subscribe)

        init {
            itemView.onClick { dismissListener.onActionClick(dismissAction, Unit) }
            // The explicit badge is always hidden and the actions view always shown for this
            // header.
            explicitView.setVisible(false)
            actionsView.setVisible(true)
        }

        override fun bind(item: PodcastInfo) {
            thumbView.setThumb(item.thumb)
            titleView.text = item.title
            subtitleView.apply {
                text = item.subtitle
                // The subtitle is hidden when it is null or empty, so the row shows no blank line.
                setVisible(item.subtitle.isNullOrEmpty().not())
            }
        }
    }

    private class HeaderAdapter(
        private val info: PodcastInfo,
        private val dismissListener: AutoDismissListener<Unit>
    ) : RecyclerView.Adapter<HeaderHolder>() {

        /**
         * There is exactly one header row per sheet, because this adapter is created only when
         * podcastInfo is non-null.
         */
        override fun getItemCount(): Int = 1

        /**
         * The stable id is the subscribe id, since position 0 is the only item.
         */
        override fun getItemId(position: Int): Long = R.id.subscribe.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderHolder {
            return HeaderHolder(parent, dismissListener)
        }

        override fun onBindViewHolder(holder: HeaderHolder, position: Int) {
            holder.bindItem(info)
        }

        init {
            setHasStableIds(true)
        }
    }

    private fun createDismissListener(onSelect: (actionId: Int) -> Unit): AutoDismissListener<Unit> {
        return AutoDismissListener(ActionSelectionListener(onSelect))
    }

    private fun buildActions(): List<MusicAction> {
        return arrayListOf<MusicAction>().apply {
            // With podcastInfo null the list is subscribe, share, copy link. With a podcast it is
            // share, copy link, and subscribe comes from the header click.
            if (podcastInfo == null) add(
                MusicAction(
                    R.id.subscribe,
                    R.drawable.ic_add_24,
                    R.string.vkmp_podcast_subscribe,
                )
            )
            add(
                MusicAction(
                    R.id.share,
                    R.drawable.ic_share_outline_24,
                    R.string.vkmp_podcast_share,
                )
            )
            add(
                MusicAction(
                    R.id.copy_link,
                    R.drawable.ic_copy_24,
                    R.string.vkmp_podcast_copy_link,
                )
            )
        }
    }

    /**
     * Creates and show a bottom sheet.
     *
     * @param context a context to use to create a builder.
     * @param onSelect handles user's actions.
     */
    fun show(context: Context, onSelect: (actionId: Int) -> Unit): ModalBottomSheet {
        // One listener instance serves both adapters, so header clicks and list clicks take the
        // same path to onSelect.
        val dismissListener = createDismissListener(onSelect)

        val adapter = MergedAdapter().apply {
            // The header adapter is added first, so the header sits above the actions.
            if (podcastInfo != null) addAdapter(HeaderAdapter(podcastInfo, dismissListener))
            addAdapter(MusicBottomSheetActionAdapter(Unit, dismissListener).apply {
                val actions = buildActions()
                setItems(actions)
            })
        }

        val builder = ModalBottomSheet.Builder(context).apply {
            setAdapter(adapter, true)
            setOnViewCreatedListener {
                // Sets the top padding of the created view to zero.
                it.setPaddings(top = 0)
            }
        }

        return builder.show(PodcastPageBottomSheetBuilder::class.java.canonicalName).also {
            // This is set only after show returns, because the sheet to dismiss does not exist
            // before then. The callback dismisses that sheet.
            dismissListener.dismissCallback = { it.dismiss() }
        }
    }
}
