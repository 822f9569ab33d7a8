/*
 * Lists the items of one section, and every row comes from a holder picked by the section type
 * fixed at construction. setData stores the item list and the section, then refreshes everything.
 * The artist and audio holders read section back from this adapter, so it should be set before
 * their rows are clicked or bound. On bind, holders that accept a launch context get one built
 * from the section source before their item is bound.
 */
package com.vk.music.sections.types

import android.view.ViewGroup
import com.vk.dto.music.Section
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.sections.MusicSectionsModel
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.common.MusicSectionSuggestionHolder
import com.vk.music.ui.common.MusicViewHolder

class MusicSectionAdapter(private val sectionType: Section.Type, private val model: MusicSectionsModel) :
        MusicAdapter<Any, MusicViewHolder<Any>>() {

    /**
     * Star-projected so lists of any element type fit; null counts as zero items.
     */
    var sectionItems: ArrayList<*>? = null
      private set
    var section: Section? = null
      private set

    override fun onBindViewHolder(holder: MusicViewHolder<Any>, position: Int) {
        (holder as? MusicSectionHolder.LaunchContextAware)?.let {
            // A missing section or source becomes an empty string before conversion.
            val launchContext = section?.source.orEmpty()
            it.setPlaybackLaunchContext(MusicPlaybackLaunchContext.fromSource(launchContext))
        }
        sectionItems?.let {
            // A null element leaves that position's holder unbound.
            val any = it[position] ?: return
            holder.bindItem(any, position)
        }
    }

    fun <T> setData(items: ArrayList<T>, section: Section) {
        this.sectionItems = items
        this.section = section

        // Whole-list refresh, with no per-item change events.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sectionItems?.size ?: 0

    /**
     * Every position returns the same value, so each adapter uses one holder kind only.
     */
    override fun getItemViewType(position: Int): Int = sectionType.ordinal

    /**
     * The holder is chosen from sectionType, and viewType is ignored; several branches choose a
     * wide layout when there are more than three items, so 4 items give wide rows and 3 give the
     * standard ones.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder<Any> = when (sectionType) {
        Section.Type.audios -> MusicSectionAudioHolder.createHolder(parent, model, this, itemCount > 3)
        Section.Type.top_audios -> MusicSectionAudioHolder.createSecondaryHolder(parent, model, this, itemCount > 3)
        Section.Type.audios_list -> MusicSectionAudioHolder.createHolder(parent, model, this, wide = false)
        Section.Type.custom_image_big -> MusicSectionCustomImageBigHolder(parent)
        Section.Type.artist_awards -> MusicSectionNotification(parent)
        Section.Type.custom_image_small -> MusicSectionCustomImageSmallHolder(parent, itemCount > 3)
        // The suggestion callback updates this section with the second value of the pair it
        // receives, and does nothing before a section is set.
        Section.Type.suggestions_smart -> MusicSectionSuggestionHolder(parent) { section?.let { section -> model.updateSection(section, it.second) } }
        Section.Type.single_playlist -> MusicSectionPlaylistHolder.createCompact(parent, model.playerModel, model.boomModel)
        Section.Type.playlists -> MusicSectionPlaylistHolder.createExpanded(parent, model.playerModel, model.boomModel)
        Section.Type.artist -> MusicSectionArtistHolder(parent, model, this)
        Section.Type.videos -> MusicSectionVideoClipsHolder(parent)
        Section.Type.artist_videos -> MusicSectionArtistVideoClipsHolder(parent)
        Section.Type.custom_image_large -> MusicSectionCustomImageLargeSliderHolder(parent)
        else -> throw IllegalArgumentException("Wrong view type:$sectionType")
    } as MusicViewHolder<Any>
}
