/*
 * A ViewAnimator that switches between a progress view, an error view and a swipe-to-refresh list
 * of music sections held in a MusicSectionsModel. The model drives the UI through a listener. A
 * load start replaces the adapter's sections, a finished page appends them, and a load error shows
 * the error view only while no sections exist yet. Listeners are added in onAttachedToWindow and
 * removed in onDetachedFromWindow, so the container follows the model only while attached. Swipe
 * refresh, the retry button and reload all start over by calling model.clear(). Scrolling near the
 * end calls loadMore while the model reports more pages.
 */
package com.vk.music.sections

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ViewAnimator
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.ui.TabletUiHelper
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.Screen
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.music.Section
import com.vk.music.m.l.SeparatorItemDecorator
import com.vk.music.model.track.MusicTrackModelNotificationCallback
import com.vk.music.sections.types.MusicFakeAudioSectionHeaderHolder
import com.vk.music.sections.types.MusicFakeAudioSectionHolder
import com.vk.music.sections.types.MusicSectionHolder
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.b.PlayingTrackIndicationHelper
import com.vk.music.view.LastReachedScrollListener
import com.vk.music.view.v.ViewAdapter
import com.vk.music.view.controls.MusicSectionAudioSpecialHolder
import com.vtosters.lite.R
import com.vtosters.lite.ui.MusicErrorViewHelper
import com.vk.lists.MergedAdapter as MergeRecyclerAdapter

@SuppressLint("ViewConstructor")
open class MusicSectionsContainer constructor(
    context: Context,
    internal val model: MusicSectionsModel,
    private val isCompactLayout: Boolean,
    hasCustomError: Boolean = false
) : ViewAnimator(context),
    SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * Full layout, with an error view that shows the playlist load message and no retry button
         * for code 104.
         */
        fun createDefault(
            context: Context,
            model: MusicSectionsModel
        ): MusicSectionsContainer {
            return MusicSectionsContainer(context, model, false, true)
        }

        /**
         * Returns the RecommendedMusicSectionsContainer subclass with the full layout and the
         * default error view.
         */
        @JvmStatic
        fun createRecommended(
            context: Context,
            model: MusicSectionsModel
        ): MusicSectionsContainer {
            return RecommendedMusicSectionsContainer(context, model, false)
        }

        /**
         * Compact section blocks and compact fake-audio headers, with the default error view.
         */
        fun createCompact(
            context: Context,
            model: MusicSectionsModel
        ): MusicSectionsContainer {
            return MusicSectionsContainer(context, model, true)
        }
    }

    /**
     * Registered with the model's track model only between attach and detach.
     */
    private val trackModelCallback = MusicTrackModelNotificationCallback()
    private val modelListener: MusicSectionsModel.MusicSectionsListener
    private val progressView: View
    private val refreshLayout: SwipeRefreshLayout
    private val recyclerView: RecyclerView
    private val sectionsAdapter: SectionsAdapter
    private val footerAdapter: ViewAdapter
    private val errorViewHelper: MusicErrorViewHelper
    private val trackIndicationHelper: PlayingTrackIndicationHelper<SectionsAdapter>
    private val tabletUiHelper: TabletUiHelper

    /**
     * The compact layout wins over the Milkshake theme. The getter is read once, when the adapter
     * is built in init.
     */
    private val sectionBlockLayoutId: Int
        @LayoutRes get() = if (isCompactLayout) {
            R.layout.music_section_compact
        } else if (MilkshakeHelper.isEnabled()) {
            R.layout.music_section_medium
        } else {
            R.layout.music_section
        }

    /**
     * Set by onRestoreInstanceState and cleared on the next change to VISIBLE, so a restored
     * container reloads once when it is next shown.
     */
    private var wasRestored: Boolean = false

    /**
     * Swipe-to-refresh only clears the model. The spinner is stopped by updateDisplayedChild once
     * sections exist, or by onLoadError.
     */
    override fun onRefresh() {
        model.clear()
    }

    /**
     * There are three outcomes. If sections are present, the list is shown and any refresh spinner
     * ends. If there are no sections but there is a title, the error view is shown. If neither is
     * present, model.clear() is called and the displayed child is left unchanged.
     */
    private fun updateDisplayedChild() {
        if (model.sections == null) {
            if (model.title != null) {
                displayedChild = indexOfChild(errorViewHelper.getView())
            } else {
                model.clear()
            }
        } else {
            displayedChild = indexOfChild(refreshLayout)
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Used by the error view's retry button. Unlike reload, it leaves the adapter's current
     * sections in place.
     */
    private fun showProgress() {
        model.clear()
        displayedChild = indexOfChild(progressView)
    }

    /**
     * Empties the adapter first so no old sections remain behind the progress view, then clears
     * the model.
     */
    fun reload() {
        sectionsAdapter.setSections(emptyList())
        displayedChild = indexOfChild(progressView)
        model.clear()
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        model.addListener(modelListener)
        model.trackModel.addListener(trackModelCallback)
        trackIndicationHelper.register()
        // Sections that came while detached (the model tells only its listeners then) are shown.
        sectionsAdapter.setSections(model.sections)
        updateDisplayedChild()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabletUiHelper.update()
    }

    /**
     * Removes exactly what onAttachedToWindow added, so model and track callbacks stop reaching a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        trackIndicationHelper.unregister()
        model.removeListener(modelListener)
        model.trackModel.removeListener(trackModelCallback)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        wasRestored = true
    }

    /**
     * Called for visibility changes of this view or any ancestor. Only the first VISIBLE after a
     * restore triggers reload.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (wasRestored && visibility == View.VISIBLE) {
            wasRestored = false
            reload()
        }
    }

    /**
     * View types are Section.Type ordinals, which onCreateViewHolder converts back to a type
     * before choosing a holder.
     */
    private class SectionsAdapter constructor(
        private val model: MusicSectionsModel,
        @param:LayoutRes private val sectionBlockLayoutId: Int,
        private val compactHeaders: Boolean,
        private val showArtists: Boolean
    ) : MusicAdapter<Section, MusicViewHolder<Section>>() {
        private var sections: List<Section>
        /**
         * One pool that is handed to every MusicSectionHolder this adapter creates.
         */
        private val recycledViewPool = RecyclerView.RecycledViewPool()

        init {
            sections = arrayListOf()
            setSections(model.sections)
        }

        /**
         * Null input yields an empty list. It drops artist sections unless showArtists is set
         * (tablet screens, as built in init), sections of unknown type, and any section whose
         * videos include an item that is not a MusicVideoFile. Sections with null videos are kept.
         */
        private fun filterSections(sections: List<Section>?): List<Section> {
            val nullSafeSections = sections ?: emptyList()

            return nullSafeSections
                    .filter { showArtists || it.type != Section.Type.artist }
                    .filter { it.type != Section.Type.unknown }
                    .filter { it.videos?.filterNot { it is MusicVideoFile }?.isEmpty() ?: true }
                    .toList()
        }

        override fun onBindViewHolder(holder: MusicViewHolder<Section>, position: Int) {
            holder.bind(sections[position], position)
        }

        override fun getItemCount(): Int {
            return sections.size
        }

        override fun getItemViewType(position: Int): Int {
            return sections[position].type.ordinal
        }

        fun getItem(position: Int): Section {
            return sections[position]
        }

        /**
         * Expects the model's full list with the new sections at its tail: the whole filtered list
         * replaces the old one, and only the tail range is announced. Example: with 10 rows shown
         * and 14 after filtering, 4 items are inserted at position 10. An empty filtered result
         * returns early and keeps the current list.
         */
        fun appendSections(sections: List<Section>?) {
            val filteredSections = filterSections(sections)

            if (filteredSections.size == 0)
                return

            val oldDataSize = this.sections.size
            this.sections = filteredSections
            notifyItemRangeInserted(oldDataSize, filteredSections.size - oldDataSize)
        }

        /**
         * Replaces everything and redraws all rows. Used at construction, on attach, on load start
         * and on reload.
         */
        fun setSections(sections: List<Section>?) {
            this.sections = filterSections(sections)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder<Section> {
            val type = MusicSectionHolder.fromIndex(viewType)
            return when (type) {
                // Special audio, fake audio and fake-audio header types get their own holders.
                // Every other type uses the generic holder with the chosen block layout.
                Section.Type.audios_special -> MusicSectionAudioSpecialHolder(
                    parent,
                    model
                )
                Section.Type.fake_audio -> MusicFakeAudioSectionHolder(parent, model)
                Section.Type.fake_audio_header -> MusicFakeAudioSectionHeaderHolder(
                    parent,
                    compactHeaders
                )
                else ->
                MusicSectionHolder(
                    parent,
                    viewType,
                    sectionBlockLayoutId,
                    model,
                    recycledViewPool
                )
            }
        }
    }

    init {

        id = R.id.music_sections_container
        // Built before the views are inflated because trackIndicationHelper needs it.
        sectionsAdapter = SectionsAdapter(model, sectionBlockLayoutId, isCompactLayout, Screen.isTablet(context))
        // Maps an adapter index to the track shown in that row. Only fake_audio sections have one,
        // taken at fakeIndex. A null audio list or an out-of-range index gives null.
        trackIndicationHelper = PlayingTrackIndicationHelper(model.playerModel, sectionsAdapter, { index, _ ->
            val section = sectionsAdapter.getItem(index)
            if (section.type == Section.Type.fake_audio) {
                section.audios?.getOrNull(section.fakeIndex)
            } else {
                null
            }
        })

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.music_sections_container, this)
        // Only children that are not GONE are measured, so the container's size follows the
        // displayed child.
        measureAllChildren = false

        progressView = findViewById(R.id.progress)

        val errorViewBuilder = MusicErrorViewHelper.ErrorViewBuilder(findViewById(R.id.error_layout))
        // For code 104, the playlist load message replaces the default one and the retry button is
        // hidden.
        if (hasCustomError) {
            errorViewBuilder.setErrorMessage(104, R.string.my_music_playlist_load_error)
            errorViewBuilder.setRetryVisible(104, false)
        }
        errorViewHelper = errorViewBuilder.build()
        errorViewHelper.setOnRetryClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showProgress()
            }
        })

        refreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setColorSchemeResources(R.color.accent)
        refreshLayout.setOnRefreshListener(this)

        footerAdapter = ViewAdapter(inflater, R.layout.music_list_footer_progress, -1)
        // The footer's progress row is visible only while the model reports more pages. The
        // listener callbacks update it after each load.
        footerAdapter.setVisible(model.hasMore())

        recyclerView = findViewById(R.id.list)
        // Keeps the layout's horizontal padding and removes the vertical padding.
        recyclerView.setPadding(recyclerView.paddingLeft, 0, recyclerView.paddingRight, 0)
        val layoutManager = LinearLayoutManager(context)
        val scrollListener = LastReachedScrollListener(layoutManager, 5)
        // Near the end of the list, requests the next page only if the model has more.
        scrollListener.setListener(object : LastReachedScrollListener.Listener {
            override fun onLastReached() {
                if (model.hasMore()) {
                    model.loadMore()
                }
            }
        })
        recyclerView.addOnScrollListener(scrollListener)

        // Keep the parent from intercepting touches while the list is scrolling
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                getParent()?.requestDisallowInterceptTouchEvent(newState != RecyclerView.SCROLL_STATE_IDLE)
            }
        })

        recyclerView.addOnItemTouchListener(HorizontalScrollHelper())
        recyclerView.layoutManager = layoutManager
        // Keeps up to 20 off-screen rows before they go back to the pool.
        recyclerView.setItemViewCacheSize(20)

        // Sections come first and the footer last, so decorator positions below
        // sectionsAdapter.itemCount are section rows.
        val adapterWrapper = MergeRecyclerAdapter()
        adapterWrapper.addAdapter(sectionsAdapter)
        adapterWrapper.addAdapter(footerAdapter)
        recyclerView.adapter = adapterWrapper

        recyclerView.addItemDecoration(object : SeparatorItemDecorator(context) {
            // No separator is drawn under the last section or the footer, nor under special audio,
            // artist, fake-audio header or fake-audio rows.
            override fun shouldDrawBottom(position: Int): Boolean {
                return !(position >= sectionsAdapter.itemCount - 1
                        || sectionsAdapter.getItemViewType(position) == Section.Type.audios_special.ordinal
                        || sectionsAdapter.getItemViewType(position) == Section.Type.artist.ordinal
                        || sectionsAdapter.getItemViewType(position) == Section.Type.fake_audio_header.ordinal
                        || sectionsAdapter.getItemViewType(position) == Section.Type.fake_audio.ordinal)
            }

            // Only section rows are inset. Without Milkshake, smart suggestions rows are not inset
            // either.
            override fun shouldInset(position: Int): Boolean {
                return if (MilkshakeHelper.isEnabled()) {
                    position < sectionsAdapter.itemCount
                } else {
                    position < sectionsAdapter.itemCount
                            && sectionsAdapter.getItemViewType(position) != Section.Type.suggestions_smart.ordinal
                }
            }
        })

        tabletUiHelper = TabletUiHelper(recyclerView)

        modelListener = object : MusicSectionsModel.MusicSectionsListener {
            // A finished page adds to the current rows rather than replacing them.
            override fun onLoadFinished(model: MusicSectionsModel) {
                sectionsAdapter.appendSections(model.sections)
                footerAdapter.setVisible(model.hasMore())
            }

            // A new load restarts at the top with whatever sections the model already holds.
            override fun onLoadStarted(model: MusicSectionsModel) {
                scrollToTop()
                sectionsAdapter.setSections(model.sections)
                footerAdapter.setVisible(model.hasMore())
                updateDisplayedChild()
            }

            // The refresh spinner always stops. The error view replaces the content only when
            // nothing has loaded; otherwise the current list stays on screen.
            override fun onLoadError(model: MusicSectionsModel, e: VKApiExecutionException) {
                if (refreshLayout.isRefreshing) {
                    refreshLayout.isRefreshing = false
                }

                if (model.sections == null) {
                    displayedChild = indexOfChild(errorViewHelper.getView())
                    errorViewHelper.showError(e)
                }
            }

            // Refresh errors cause no change to the view.
            override fun onRefreshError(model: MusicSectionsModel, e: VKApiExecutionException) {}
        }
    }
}
