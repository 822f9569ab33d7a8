/*
 * Builds the layout for an artist page: a header, a shadow view only when MilkshakeHelper is
 * enabled, and a full-size container holding the recommended music sections. After the sections
 * are added, a MusicAppBarOffsetHelper is created with the action bar height and the two views
 * found by id, then attached to the header. In portrait only, the header fits system windows and a
 * window-insets listener passes the top inset to that helper.
 */
package com.vk.music.artists

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.Screen
import com.vk.core.view.AppBarShadowView
import com.vk.core.widget.LifecycleHandler
import com.vk.music.sections.MusicSectionsContainer
import com.vk.music.sections.MusicSectionsModel

@SuppressLint("ViewConstructor")
class MusicArtistPageContainer(fragment: FragmentImpl, model: MusicSectionsModel) :
        CoordinatorLayout(fragment.context!!) {

    private val offsetHelper: MusicAppBarOffsetHelper

    init {
        id = R.id.friend_profile_coordinator
        val act = fragment.activity!!
        val isLandscape = Screen.isLandscape(act)
        fitsSystemWindows = true

        val headerView = MusicArtistHeaderContainer(fragment, model, isLandscape)
        headerView.id = R.id.music_artists_header
        headerView.fitsSystemWindows = !isLandscape
        addView(headerView)

        if (MilkshakeHelper.isEnabled()) {
            val appBarShadowView = AppBarShadowView(context)
            appBarShadowView.setSeparatorAllowed(false)
            val lp = generateDefaultLayoutParams()
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT

            addView(appBarShadowView, lp)
        }

        LifecycleHandler.install(act)

        addSectionsLayout(act, model)

        // This must run after addSectionsLayout, because the two views it looks up by id can only
        // be found once the sections container is part of this layout.
        offsetHelper = MusicAppBarOffsetHelper(
                context,
                context.resources.getDimensionPixelSize(R.dimen.music_action_bar_height),
                listOf(findViewById<View>(R.id.music_recyclerview), findViewById<View>(R.id.music_grid_content)))
        offsetHelper.attachTo(headerView)

        if (!isLandscape) {
            // A null insets object counts as a top inset of 0, and the insets are returned as
            // received after the helper is updated.
            ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
                val topInset = insets?.systemWindowInsetTop ?: 0
                offsetHelper.applyTopInset(headerView, topInset)
                insets
            }
        }
    }

    private fun addSectionsLayout(ctx: Context, model: MusicSectionsModel) {
        val lpSection = generateDefaultLayoutParams()
        // ScrollingViewBehavior lets CoordinatorLayout place and scroll this container relative to
        // an AppBarLayout sibling.
        lpSection.behavior = AppBarLayout.ScrollingViewBehavior()
        lpSection.width = ViewGroup.LayoutParams.MATCH_PARENT
        lpSection.height = ViewGroup.LayoutParams.MATCH_PARENT
        val container = FrameLayout(ctx)
        container.id = R.id.friend_profile_root_container
        val musicContainer = MusicSectionsContainer.createRecommended(ctx, model)
        container.addView(musicContainer, lpSection)

        addView(container, lpSection)
    }
}
