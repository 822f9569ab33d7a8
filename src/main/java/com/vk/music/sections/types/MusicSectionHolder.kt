/*
 * Holder for one music catalog section: a header with title, subtitle, footer and show-all button,
 * plus a nested RecyclerView fed by a MusicSectionAdapter. The section type comes from typeIndex
 * at construction, so the layout manager, size, spacing, padding and header visibility are all set
 * once in init. bind later reads the type of the Section it receives and passes the matching list
 * from that Section to the adapter. The shared RecycledViewPool lets nested lists reuse item views
 * across sections. The show-all button opens a screen chosen by the type of the currently bound
 * section.
 */
package com.vk.music.sections.types

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.CollectionUtils
import com.vk.core.util.Screen
import com.vk.dto.music.Artist
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Section
import com.vk.extensions.setPaddings
import com.vk.lists.l0.SpacesItemDecoration
import com.vk.music.artists.list.MusicCatalogCustomImagesBlockFragment
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.fragment.MusicFragment
import com.vk.music.fragment.PlaylistsFragment
import com.vk.music.sections.HorizontalScrollHelper
import com.vk.music.sections.MusicSectionsModel
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.b.PlayingTrackIndicationHelper
import com.vk.medianative.R
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.fragments.videos.VideoAlbumFragment

class MusicSectionHolder(
    group: ViewGroup,
    typeIndex: Int,
    @LayoutRes layoutRes: Int,
    model: MusicSectionsModel,
    pool: RecyclerView.RecycledViewPool
) : MusicViewHolder<Section>(layoutRes, group) {

    companion object {
        /**
         * Maps an index to a Section.Type by ordinal, and any out-of-range index falls back to
         * unknown: with N types, -1 and N both give unknown, while 0 gives the first type.
         */
        fun fromIndex(i: Int) = if (i < 0 || i >= Section.Type.values().size) Section.Type.unknown
        else Section.Type.values()[i]
    }

    /**
     * Fixed for the life of the holder and used only during setup; bind works from the bound
     * section's own type.
     */
    private val sectionType: Section.Type = fromIndex(typeIndex)
    private val title: TextView = itemView.findViewById(R.id.music_section_title)
    private val subtitle: TextView? = itemView.findViewById(R.id.music_section_subtitle)
    private val showAllButton: View = itemView.findViewById(R.id.section_show_all_btn)
    /**
     * Nullable like the subtitle, for layouts that have no footer view; it is reached only through
     * safe calls.
     */
    private val footerView: View? = itemView.findViewById(R.id.music_section_footer)
    private val adapter: MusicSectionAdapter
    private val recycler: RecyclerView

    init {
        showAllButton.setOnClickListener {
            openSection(it.context)
        }

        adapter = MusicSectionAdapter(sectionType, model)
        // Playing-track indication is registered only for track sections. Its lambda turns an
        // adapter position into a MusicTrack, or null when the item at that position is not a
        // track.
        if (Section.Type.audios == sectionType || Section.Type.top_audios == sectionType) {
            PlayingTrackIndicationHelper(model.playerModel, adapter,
                { position, sectionAdapter -> sectionAdapter.sectionItems?.get(position) as? MusicTrack }
            ).register()
        }
        recycler = itemView.findViewById(R.id.recycle)
        // The pool is shared between section holders, so item views recycled in one nested list
        // can be reused by another.
        recycler.setRecycledViewPool(pool)
        recycler.isNestedScrollingEnabled = false
        recycler.addOnItemTouchListener(HorizontalScrollHelper())
        when (sectionType) {
            Section.Type.custom_image_large -> {
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
                recycler.layoutParams.height = Screen.dp(200f)
            }
            Section.Type.custom_image_small -> {
                // A three-row horizontal grid is set here, but for custom_image_small bind narrows
                // the row count to the item count through updateGridSpan.
                recycler.layoutManager = GridLayoutManager(recycler.context, 3, RecyclerView.HORIZONTAL, false)
            }
            Section.Type.custom_image_big -> {
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
                recycler.layoutParams.height = Screen.dp(110f)
                recycler.addItemDecoration(SpacesItemDecoration(Screen.dp(12f)))
            }
            Section.Type.suggestions_smart -> {
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
                recycler.layoutParams.height =
                    Screen.dp(if (MilkshakeHelper.isMilkshake()) 62.5f else 54.5f)
                recycler.addItemDecoration(SpacesItemDecoration(Screen.dp(12f)))
            }
            Section.Type.artist_awards -> {
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
                recycler.layoutParams.height = Screen.dpInt(48)
                recycler.setPaddings(left = 0, right = 0)
            }
            Section.Type.playlists -> {
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
                recycler.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                recycler.addItemDecoration(SpacesItemDecoration(Screen.dp(12f)))
                recycler.setPaddings(
                    left = recycler.paddingLeft,
                    top = 0,
                    right = recycler.paddingRight,
                    bottom = Screen.dp(16f)
                )
            }
            Section.Type.videos,
            Section.Type.artist_videos -> {
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
                recycler.layoutParams.height = Screen.dpInt(204)
                recycler.addItemDecoration(SpacesItemDecoration(Screen.dp(12f)))
            }
            Section.Type.single_playlist -> {
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
                recycler.layoutParams.height = Screen.dp(100f)
                recycler.setPaddingRelative(Screen.dp(8f), 0, 0, recycler.paddingBottom)
            }
            Section.Type.artist -> {
                recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
                recycler.layoutParams.height = Screen.dp(181f)
                recycler.setPaddingRelative(Screen.dp(0f), 0, Screen.dp(0f), recycler.paddingBottom)
            }
            Section.Type.audios,
            Section.Type.top_audios -> {
                // The start and top padding and the end padding are zeroed first, then the bottom
                // is set to 16 dp, keeping the freshly zeroed left and right.
                recycler.setPaddingRelative(0, 0, 0, recycler.paddingBottom)
                recycler.layoutManager = GridLayoutManager(recycler.context, 3, RecyclerView.HORIZONTAL, false)
                recycler.setPaddings(
                    left = recycler.paddingLeft,
                    top = 0,
                    right = recycler.paddingRight,
                    bottom = Screen.dp(16f)
                )
            }
            else -> {
            }
        }

        // Custom image sections show no header at all. suggestions_smart shows the header without
        // the show-all button, and every other type shows everything. updateGridSpan and bind can
        // override the button's visibility later.
        when (sectionType) {
            Section.Type.custom_image_large,
            Section.Type.custom_image_small,
            Section.Type.custom_image_big -> {
                title.visibility = View.GONE
                footerView?.visibility = View.GONE
                subtitle?.visibility = View.GONE
                showAllButton.visibility = View.GONE
            }
            Section.Type.suggestions_smart -> {
                title.visibility = View.VISIBLE
                footerView?.visibility = View.VISIBLE
                subtitle?.visibility = View.VISIBLE
                showAllButton.visibility = View.GONE
            }
            else -> {
                title.visibility = View.VISIBLE
                footerView?.visibility = View.VISIBLE
                subtitle?.visibility = View.VISIBLE
                showAllButton.visibility = View.VISIBLE
            }
        }
        // The adapter is attached last, after the layout manager, size and decorations are in
        // place.
        recycler.adapter = adapter
    }

    private fun openSection(context: Context) {
        // With no section bound, the button does nothing.
        val section = item ?: return
        when (section.type) {
            Section.Type.audios,
            Section.Type.top_audios -> {
                val musicFragment = MusicFragment.Builder()
                musicFragment.setSection(section)
                musicFragment.open(context)
            }
            Section.Type.custom_image_large,
            Section.Type.custom_image_small,
            Section.Type.custom_image_big -> {
                val blockBuilder = MusicCatalogCustomImagesBlockFragment.Builder(section.id)
                // Only custom_image_large opens the block in large mode; the small and big types
                // share the other mode.
                blockBuilder.large(section.type == Section.Type.custom_image_large)
                blockBuilder.source(section.source)
                blockBuilder.title(section.title)
                blockBuilder.open(context)
            }
            Section.Type.playlists -> {
                val playlistsBuilder = PlaylistsFragment.Builder()
                // The launch context is rebuilt from the section's source so that playback started
                // on the opened screen keeps this section as its refer.
                playlistsBuilder.refer(MusicPlaybackLaunchContext.fromSource(section.source))
                playlistsBuilder.sectionId(section.id)
                playlistsBuilder.nextFrom(section.nextFrom)
                playlistsBuilder.title(section.title)
                playlistsBuilder.open(context)
            }
            // single_playlist opens the same playlist list screen as playlists, built with the
            // same arguments.
            Section.Type.single_playlist -> {
                val playlistsBuilder = PlaylistsFragment.Builder()
                playlistsBuilder.refer(MusicPlaybackLaunchContext.fromSource(section.source))
                playlistsBuilder.sectionId(section.id)
                playlistsBuilder.nextFrom(section.nextFrom)
                playlistsBuilder.title(section.title)
                playlistsBuilder.open(context)
            }
            Section.Type.videos,
            Section.Type.artist_videos -> {
                VideoAlbumFragment.create(section.title, false, section.id, section.source).open(context)
            }
            else -> {
            }
        }
    }

    /**
     * Fits the grid to the item count, capped at three rows of 64 dp plus 8 dp. With 2 items there
     * are 2 rows at 128 dp + 8 dp and the button is hidden. With 5 items there are 3 rows at 192
     * dp + 8 dp and the button is shown. With 0 items the height is 8 dp and the span count is
     * left unchanged, because a GridLayoutManager span count must be at least 1.
     */
    private fun updateGridSpan(i: Int) {
        val min = minOf(3, i)
        showAllButton.visibility = if (i <= 3) View.GONE else View.VISIBLE
        recycler.layoutParams.height = Screen.dp((min * 64f).toFloat()) + Screen.dpInt(8)
        if (min > 0) {
            (recycler.layoutManager as GridLayoutManager).spanCount = min
        }
    }

    override fun bind(section: Section) {
        ViewUtils.setText(title, section.title)
        ViewUtils.setTextOrHide(subtitle, section.subtitle, true)
        // Resets the scroll position so a recycled holder does not keep the previous section's
        // offset.
        recycler.scrollToPosition(0)
        // A section without a type keeps its new title and subtitle, but the adapter keeps
        // whatever data it had before.
        when (section.type ?: return) {
            Section.Type.audios_list -> {
                // A missing list becomes an empty one, so the adapter is cleared rather than left
                // with the previous section's items.
                adapter.setData(section.audios ?: arrayListOf(), section)
            }
            Section.Type.audios,
            Section.Type.top_audios -> {
                updateGridSpan(CollectionUtils.sizeOf(section.audios))
                adapter.setData(section.audios ?: arrayListOf(), section)
            }
            Section.Type.playlists -> {
                adapter.setData(section.playlists ?: arrayListOf(), section)
            }
            Section.Type.single_playlist -> {
                // The button is hidden on every bind, overriding the visible state that init gives
                // single_playlist.
                showAllButton.visibility = View.GONE
                adapter.setData(section.playlists ?: arrayListOf(), section)
            }
            Section.Type.videos,
            Section.Type.artist_videos -> {
                adapter.setData(section.videos ?: arrayListOf(), section)
            }
            Section.Type.suggestions_smart -> {
                adapter.setData(section.suggestions ?: arrayListOf(), section)
            }
            Section.Type.custom_image_large,
            Section.Type.custom_image_big -> {
                adapter.setData(section.customImages ?: arrayListOf(), section)
            }
            Section.Type.custom_image_small -> {
                updateGridSpan(CollectionUtils.sizeOf(section.customImages))
                adapter.setData(section.customImages ?: arrayListOf(), section)
            }
            // Award items are drawn from the section's customImages list.
            Section.Type.artist_awards -> {
                adapter.setData(section.customImages ?: arrayListOf(), section)
            }
            Section.Type.artist -> {
                // The single artist is wrapped in a one-element collection so it goes through the
                // same adapter path as the list types.
                adapter.setData(CollectionUtils.arrayOf<Artist>(section.artist), section)
            }
            else -> {
            }
        }
    }

    /**
     * Implemented by item holders that need the section's launch context.
     * MusicSectionCustomImageHolder stores it and uses its source as the refer when opening links.
     */
    interface LaunchContextAware {
        fun setPlaybackLaunchContext(launchContext: MusicPlaybackLaunchContext)
    }
}
