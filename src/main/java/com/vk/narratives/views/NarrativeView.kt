/*
 * Shows a narrative inside the stories viewer by specializing StoryView. It adds a background when
 * CadreUtils asks for one, builds the narrative's action menu, sets the subtitle from the
 * narrative title and hides the follow and like controls. Every use of the narrative property
 * reads storyContainer.narrative with !!, so it throws if the container holds no narrative.
 */
package com.vk.narratives.views

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.vk.camera.cadre.CadreUtils
import com.vk.core.util.AlertDialogs
import com.vk.core.util.ToastUtils
import com.vk.dto.narratives.Narrative
import com.vk.dto.stories.model.StoriesContainer
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveMetaInfo
import com.vk.medianative.R
import com.vk.narratives.NarrativeController
import com.vk.narratives.NarrativesContract
import com.vk.narratives.NarrativesViewContract
import com.vk.narratives.presenter.NarrativesPresenter
import com.vk.stories.StoriesController
import com.vk.stories.view.StorySettings
import com.vk.stories.view.StoryView
import com.vk.webapp.fragments.ReportFragment

@SuppressLint("ViewConstructor")
class NarrativeView(
        context: Context,
        vertical: Boolean,
        mode: StoriesController.SourceType,
        isLive: Int,
        needBlockSwipeListener: View.OnTouchListener,
        stories: StoriesContainer,
        callback: StoryView.Callback,
        storySettings: StorySettings
) : StoryView(context, vertical, mode, isLive, needBlockSwipeListener, stories, callback, storySettings, null), NarrativesViewContract {

    private var defaultPresenter: NarrativesPresenter? = null
    override var presenter: NarrativesContract? = defaultPresenter
    /**
     * Not cached: each read goes back to storyContainer.
     */
    private val narrative: Narrative
        get() = storyContainer.narrative!!

    override fun setupViews() {
        super.setupViews()
        if (CadreUtils.needsBackground()) {
            setBackgroundResource(2131099701)
        }
    }

    override fun showActionsDialog() {
        val builder = AlertDialogs.builder(context)
        // Read once into a local, so the menu items and their Runnables all act on this same
        // narrative object, even if storyContainer changes before an item is tapped.
        val narrative = narrative

        // The fave item appears only when FaveController reports faves as enabled. Its label
        // depends on whether the narrative is already a favorite.
        if (FaveController.isFaveEnabled()) {
            val resource = if (!narrative.isFavorite) 2131887010 else 2131887058
            builder.addItem(resource, Runnable {
                FaveController.toggleFave(context, narrative, FaveMetaInfo(ref = "narrative"))
            })
        }
        builder.addItem(2131886731, Runnable {
            val url = NarrativeController.buildUrlKey(narrative)
            // If the clipboard service is not available, the copy does nothing and no toast is
            // shown.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(2131888902), url))
                ToastUtils.showToast(2131887585)
            }
        })
        // Delete is offered only for deletable narratives and goes through StoryView's
        // deleteStory.
        if (narrative.isDeletable) {
            builder.addItem(2131888327, Runnable {
                deleteStory()
            })
        }
        builder.addItem(2131889285, Runnable {
            // The report screen opens with source "story" and type "narrative", and is identified
            // by the narrative's id and owner id.
            ReportFragment.Builder().apply {
                source("story")
                setType("narrative")
                itemId(narrative.id)
                ownerId(narrative.ownerId)
            }.open(context)
        })
        showDialog(builder.build())
    }

    override fun updateSubtitle() {
        // The subtitle format gets two arguments: the localized narrative label and the narrative
        // title.
        subtitleTextView.text = context.getString(
                2131888337,
                context.getString(R.string.narrative_attach),
                narrative.title
        )
    }

    override fun updateControls(i: Int) {
        // Runs after the base class has set its controls, so the follow button and the like view
        // stay hidden whatever the base class chose.
        super.updateControls(i)
        followImage.visibility = View.GONE
        likeView.visibility = View.GONE
    }
}
