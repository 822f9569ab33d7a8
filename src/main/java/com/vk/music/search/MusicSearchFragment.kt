/*
 * Hosts music search in a delegating fragment whose delegate owns one MusicSearchModelImpl and
 * builds a MusicSearchContainer over it as the view. The Builder writes the query and the force
 * flag into the fragment arguments, and two private getters read them back when the delegate is
 * created. The player model, boom model and stats tracker come from the music dependencies and are
 * handed to the search model. Outside the new theme the view is wrapped with a small player, whose
 * subscription is dropped when the view is destroyed.
 */
package com.vk.music.search

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.bridges.AuthBridge
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.music.common.Music
import com.vk.music.fragment.DelegatingFragment
import com.vk.music.fragment.FragmentDelegate
import com.vk.music.fragment.FragmentDelegateActiveModel
import com.vk.music.view.SmallPlayerHelper
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer

class MusicSearchFragment : DelegatingFragment(), FragmentWithMiniAudioPlayer {

    private val smallPlayerHelper = SmallPlayerHelper()
    private val playerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
    private val boomModel = Music.Dependencies.boomModel
    private val statsTracker = Music.Dependencies.statsTracker

    /**
     * model(0) is cast to the search model passed as the second argument, which the container then
     * uses.
     */
    override fun createDelegate(): FragmentDelegate {
        return FragmentDelegateActiveModel(
            { model: FragmentDelegateActiveModel ->
                val searchModel = model.model(0) as MusicSearchModelImpl
                MusicSearchContainer(this, searchModel)
            },
            MusicSearchModelImpl(
                initialQuery = initialQuery,
                forceOpenResults = isForceSearch,
                playerModel = playerModel,
                model = boomModel,
                bridge = AuthBridge.get(),
                tracker = statsTracker
            )
        )
    }

    class Builder :
        Navigator(MusicSearchFragment::class.java) {
        /**
         * Empty or null queries are not stored, so initialQuery falls back to "".
         */
        fun setQuery(query: String?): Builder {
            if (!TextUtils.isEmpty(query)) {
                args.putString("SearchFragment.arg.query", query)
            }
            return this
        }

        /**
         * Stores the query even when null or empty and sets the force flag, so the model starts
         * with forced results; a stored null reads back as "".
         */
        fun setForcedQuery(query: String?): Builder {
            args.putString("SearchFragment.arg.query", query)
            args.putBoolean("SearchFragment.arg.force", true)
            return this
        }
    }

    /**
     * Missing arguments give false and ""; Bundle.getString with a default also returns "" for a
     * stored null. Both are read when createDelegate runs, so arguments must be set before then.
     */
    private val isForceSearch: Boolean
        get() = arguments?.getBoolean("SearchFragment.arg.force") ?: false
    private val initialQuery: String
        get() = arguments?.getString("SearchFragment.arg.query", "") ?: ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super view is asserted non-null; without the new theme the small player helper wraps
        // it and returns the view to use.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        return if (!MilkshakeHelper.isEnabled()) {
            smallPlayerHelper.inflatePlayer(view)
        } else view
    }

    override fun onDestroyView() {
        // Releases the small player subscription before the view is torn down.
        smallPlayerHelper.unsubscribe()
        super.onDestroyView()
    }
}
