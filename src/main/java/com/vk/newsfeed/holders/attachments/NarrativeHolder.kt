/*
 * Shows a narrative attachment, or a narrative saved to favourites, as a card with a cover, title,
 * owner and status line; tapping it opens the narrative, and a button toggles its favourite state.
 * bind picks the narrative either from the fave entry's content or from the attachment.
 * bindNarrative then stores it in currentNarrative and styles the card through the active or the
 * inactive path. Click handling, fave toggling and fave-button visibility all read
 * currentNarrative, so they act on whatever the last successful bind stored. NarrativeController's
 * gradient flag, read in init and again on each active bind, switches between a white-on-cover
 * look and theme colours.
 */
package com.vk.newsfeed.holders.attachments

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.vk.common.links.openNarrativeViewer
import com.vk.core.extensions.setHorizontalPadding
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.ColorUtils
import com.vk.core.util.Screen
import com.vk.core.util.getDrawableCompat
import com.vk.dto.narratives.Narrative
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.stories.util.StoriesContainerExt
import com.vk.dto.stories.model.SimpleStoriesContainer
import com.vk.dto.stories.model.StoriesContainer
import com.vk.core.extensions.TextViewExt
import com.vk.extensions.findView
import com.vk.extensions.hide
import com.vk.extensions.isClickLocked
import com.vk.extensions.show
import com.vk.fave.FaveController
import com.vk.fave.FaveReporter
import com.vk.fave.entities.FaveMetaInfo
import com.vk.imageloader.ImageScreenSize
import com.vk.imageloader.view.GenericVKImageView
import com.vk.imageloader.view.VKDraweeView
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import com.vk.narratives.NarrativeController
import com.vk.narratives.views.NarrativeCoverView
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewItemHolder
import com.vk.stories.StoriesController
import com.vk.stories.StoryViewDialog
import com.vtosters.lite.attachments.NarrativeAttachment
import com.vtosters.lite.data.Analytics

class NarrativeHolder(parent: ViewGroup) : BaseAttachmentHolder(2131558536, parent),
    View.OnClickListener,
    AttachmentsPreviewItemHolder {

    private val coverImage: VKImageView = itemView.findView(R.id.narrative_image)
    private val coverView: NarrativeCoverView = itemView.findView(R.id.cover)
    private val faveButton: ImageView = itemView.findView(R.id.fave_btn)
    private val titleView: TextView = itemView.findView(R.id.title)
    private val ownerView: TextView = itemView.findView(R.id.owner)
    private val actionView: View = itemView.findView(R.id.action)
    private val statusView: TextView = itemView.findView(R.id.status_text)
    private val itemContext: Context
        get() = itemView.context

    /**
     * Last narrative passed to bindNarrative; null until the first bind finds one, and not reset
     * by later binds that find none.
     */
    private var currentNarrative: Narrative? = null

    /**
     * Runs once per holder: the border type, the rounded 8dp center-crop hierarchy, the colour
     * filter and the root foreground follow the gradient flag as read at construction. The holder
     * itself handles taps on both the whole item and the fave button.
     */
    init {
        val gradientEnabled = NarrativeController.isGradientEnabled
        coverView.borderType = (
            if (gradientEnabled) NarrativeCoverView.BorderType.WHITE else NarrativeCoverView.BorderType.BLUE
        )
        coverImage.hierarchy = GenericDraweeHierarchyBuilder.newInstance(resources)
            .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setRoundingParams(RoundingParams.fromCornersRadius(Screen.dpFloat(8f)))
            .build()
        coverImage.setColorFilter(NarrativeController.narrativeColorFilter)
        val root = itemView.findViewById<FrameLayout>(R.id.narrative_root)
        root.foreground = itemContext.getDrawableCompat(if (gradientEnabled) 2131231080 else 2131233250)
        itemView.setOnClickListener(this)
        faveButton.setOnClickListener(this)
    }

    private fun bindNarrative(narrative: Narrative) {
        currentNarrative = narrative
        coverView.bind(narrative)
        if (narrative.isAvailable) {
            bindActiveNarrative(narrative)
        } else {
            bindInactiveNarrative(narrative)
        }
        // An unavailable narrative leaves the item unclickable, which matches the early return in
        // openNarrative.
        itemView.isClickable = narrative.isAvailable
        ownerView.text = narrative.owner?.name
        titleView.text = narrative.title
        // Must run after currentNarrative is set, since the visibility check reads it.
        updateFaveVisibility()
    }

    private fun bindActiveNarrative(narrative: Narrative) {
        statusView.setText(2131888325)
        // With the gradient look, the cover image is loaded and the text is white, with 0.6 alpha
        // on the status and owner lines. Otherwise the image is cleared and a static background
        // with theme colours is shown instead.
        if (NarrativeController.isGradientEnabled) {
            statusView.setTextColor(ColorUtils.withAlpha(Color.WHITE, 0.6f))
            titleView.setTextColor(Color.WHITE)
            ownerView.setTextColor(ColorUtils.withAlpha(Color.WHITE, 0.6f))
            coverImage.background = null
            (coverImage as GenericVKImageView).setPlaceholderImage(2131231079)
            coverImage.postprocessor = NarrativeController.narrativeSnippetProcessor
            coverImage.load(narrative.getCoverUrl(Int.MAX_VALUE), ImageScreenSize.BIG)
            faveButton.imageTintList = ColorStateList.valueOf(Color.WHITE)
        } else {
            statusView.setTextColor(VKThemeHelper.resolveColor(R.attr.text_secondary))
            titleView.setTextColor(VKThemeHelper.resolveColor(R.attr.text_primary))
            ownerView.setTextColor(VKThemeHelper.resolveColor(R.attr.text_secondary))
            // Clearing the image and dropping the placeholder ensures that nothing set by an
            // earlier gradient bind of this same holder stays visible.
            coverImage.clear()
            coverImage.hierarchy.setPlaceholderImage(null)
            coverImage.setBackgroundResource(2131233047)
            faveButton.imageTintList =
                ColorStateList.valueOf(VKThemeHelper.resolveColor(R.attr.icon_secondary))
        }
    }

    /**
     * All text takes the secondary colour, and the cover is the same empty background as in the
     * non-gradient active case. The status text differs only on whether the narrative is deleted.
     */
    private fun bindInactiveNarrative(narrative: Narrative) {
        TextViewExt.setTextColorAttr(statusView, R.attr.text_secondary)
        TextViewExt.setTextColorAttr(titleView, R.attr.text_secondary)
        TextViewExt.setTextColorAttr(ownerView, R.attr.text_secondary)
        coverImage.clear()
        coverImage.hierarchy.setPlaceholderImage(null)
        coverImage.setBackgroundResource(2131233047)
        if (narrative.isDeleted) {
            statusView.setText(2131888328)
        } else {
            statusView.setText(2131888334)
        }
    }

    private fun openNarrative(narrative: Narrative) {
        // Repeats the click-time rule, so an unavailable narrative is never opened from here.
        if (!narrative.isAvailable) return

        val context = itemContext
        // An Activity context gets a StoryViewDialog that animates from the cover; any other
        // context falls back to openNarrativeViewer.
        if (context is Activity) {
            // Opens from the favourites list are also reported to FaveReporter.
            if (ref == "fave") {
                FaveReporter.reportOpen(entry, narrative)
            }

            val dialog = StoryViewDialog(
                context,
                arrayListOf<StoriesContainer>(SimpleStoriesContainer(narrative)),
                StoriesContainerExt.uniqueIdForNarrative(narrative.id),
                object : StoryViewDialog.AnimationTargetProvider() {
                    // Every story id maps to the cover view, so the open animation always runs
                    // from this card.
                    override fun getAnimationTarget(storyId: String): NarrativeCoverView = coverView
                    override fun onStoryShown(narrativeId: String) = Unit
                },
                if (item is FaveEntry) StoriesController.SourceType.FAVE else StoriesController.SourceType.NARRATIVE_SNIPPET,
                ref
            )
            dialog.setInOutAnimation(StoryViewDialog.InOutAnimation.PointToFullScreen)
            dialog.show()
        } else {
            context.openNarrativeViewer(narrative, StoriesController.SourceType.NARRATIVE_SNIPPET)
        }

        // The open event is sent on both paths, after the viewer has been started.
        val event = Analytics.track("narrative_open")
        event.put("owner_id", narrative.ownerId)
        event.put("narrative_id", narrative.id)
        event.send()
    }

    /**
     * True only when a bound narrative is available, the entry is not a FaveEntry and faves are
     * enabled. For example, an available narrative shown inside the favourites list still hides
     * the button.
     */
    private fun isFaveAvailable() = currentNarrative?.isAvailable == true && entry !is FaveEntry && FaveController.isFaveEnabled()

    /**
     * Both callbacks compare against the narrative captured at click time. If the holder has since
     * been rebound to another narrative, the results leave this view alone.
     */
    private fun onFaveClick() {
        val narrative = currentNarrative ?: return
        FaveController.toggleFave(
            context = parent.context,
            fave = narrative,
            metaInfo = FaveMetaInfo(trackCode = narrative.trackCode, ref = ref),
            callback = { faved, item ->
                if (item == narrative) faveButton.isActivated = faved
            },
            onDeleteRestHandler = { item ->
                if (item == narrative) updateFaveVisibility()
            }
        )
    }

    private fun updateFaveVisibility() {
        if (isFaveAvailable()) {
            faveButton.show()
            // The activated state mirrors the stored isFavorite flag; after a toggle, the button
            // is updated through the callback in onFaveClick.
            faveButton.isActivated = currentNarrative?.isFavorite == true
        } else {
            faveButton.hide()
        }
    }

    // region Implementation

    override fun bind(entry: NewsEntry) {
        // A FaveEntry carries the narrative in its fave item content; any other entry takes it
        // from the attachment. Either safe cast yields null on a type mismatch, and then only the
        // padding below is applied.
        val narrative = when {
            entry is FaveEntry -> (entry.faveItem.content as? Narrative)
            else -> (attachment as? NarrativeAttachment)?.narrative
        }
        if (narrative != null) {
            bindNarrative(narrative)
        }
        // Fave entries get 8dp of horizontal padding, and all others are set back to 0 so that a
        // rebound holder does not keep it.
        val horizontalPadding = if (entry is FaveEntry) Screen.dp(8) else 0
        setHorizontalPadding(itemView, horizontalPadding)
    }

    override fun onClick(v: View) {
        if (isClickLocked()) return

        // Taps on the item open the current narrative, if any; taps on the fave button toggle its
        // favourite state.
        when (v) {
            itemView -> {
                currentNarrative?.let { openNarrative(it) }
            }
            faveButton -> {
                onFaveClick()
            }
        }
    }

    /**
     * The external listener goes on the action view only; taps on the item and the fave button
     * stay with this holder.
     */
    override fun setClickListener(listener: View.OnClickListener) {
        actionView.setOnClickListener(listener)
    }

    override fun setActionVisible(visible: Boolean) {
        // The action view and the fave button take turns: showing one hides the other.
        actionView.visibility = if (visible) View.VISIBLE else View.GONE
        faveButton.visibility = if (visible) View.GONE else View.VISIBLE
    }

    // endregion
}
