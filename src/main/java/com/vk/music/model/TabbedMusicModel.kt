/*
 * Runs two child models through one lifecycle: start, destroy, save and restore go to both, and
 * the selected tab index is saved beside their bundles.
 */
package com.vk.music.model

import android.os.Bundle
import com.vk.music.common.ActiveModel
import com.vk.music.sections.MusicSectionsModel

/**
 * The legacy music screen's two tabs (MusicTabbedContainer): the owner's music and the
 * recommended sections, and which of them is selected (0 the music, 1 the sections).
 */
class TabbedMusicModel(val musicModel: MusicModel, val sectionsModel: MusicSectionsModel) : ActiveModel {

    /** The view that shows the tabs. */
    interface Callback

    var selectedTab = 0

    override fun onStart() {
        musicModel.onStart()
        sectionsModel.onStart()
    }

    override fun onDestroy() {
        musicModel.onDestroy()
        sectionsModel.onDestroy()
    }

    override fun saveState(): Bundle = Bundle().apply {
        putInt(KEY_TAB, selectedTab)
        // Each child's state goes in its own nested bundle, so the children's keys can't clash
        // with each other or with the tab key.
        putBundle(KEY_MUSIC, musicModel.saveState())
        putBundle(KEY_SECTIONS, sectionsModel.saveState())
    }

    override fun restoreState(bundle: Bundle) {
        // A missing tab key restores 0, the music tab; a missing child bundle leaves that child as
        // it is.
        selectedTab = bundle.getInt(KEY_TAB)
        bundle.getBundle(KEY_MUSIC)?.let { musicModel.restoreState(it) }
        bundle.getBundle(KEY_SECTIONS)?.let { sectionsModel.restoreState(it) }
    }

    private companion object {
        const val KEY_TAB = "TabbedMusicModel.tab"
        const val KEY_MUSIC = "TabbedMusicModel.music"
        const val KEY_SECTIONS = "TabbedMusicModel.sections"
    }
}
