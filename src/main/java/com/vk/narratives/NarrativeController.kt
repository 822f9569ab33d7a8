/*
 * Central singleton for narratives that builds the string keys and URL keys identifying a
 * narrative and holds lazily created colour filters and preview processors. It posts open and
 * delete events on one RxBus, which subscribers read through eventsObservable. deleteNarrative
 * runs the delete request and broadcasts a successful result to the newsfeed and stories
 * notification centres. handleStoryClick decides whether a story click announces a narrative open,
 * and it marks the narrative seen.
 */
package com.vk.narratives

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import core.util.rx.RxBus
import com.vk.api.base.ApiCallback
import com.vk.api.base.ApiConfig
import com.vk.api.base.ThrowableExt
import com.vk.api.narratives.NarrativeDelete
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils
import com.vk.dto.narratives.Narrative
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.model.StoryEntry
import com.vk.imageloader.o.StoryPreviewPostProcessor
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.stories.StoriesController
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.R
import com.vtosters.lite.attachments.NarrativeAttachment

object NarrativeController {
    /**
     * Read once when the object is initialised, so later return values of getBaseUrl are not
     * reflected in built URLs.
     */
    private val basePath = ApiConfig.instance.getBaseUrl()
    private val events = RxBus<Any>()
    /**
     * Each lazy value is created on first access without synchronisation, because of
     * LazyThreadSafetyMode.NONE.
     */
    private val colorFilterLazy = lazy(LazyThreadSafetyMode.NONE) {
        PorterDuffColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP)
    }
    private val storyProcessorLazy = lazy(LazyThreadSafetyMode.NONE) { StoryPreviewPostProcessor(10) }
    private val snippetProcessorLazy = lazy(LazyThreadSafetyMode.NONE) { StoryPreviewPostProcessor(25, 100) }

    @JvmStatic
    val eventsObservable: RxBus<Any>
        get() = events

    @JvmStatic
    val narrativeColorFilter get() = colorFilterLazy.value

    @JvmStatic
    val storyNarrativeProcessor get() = storyProcessorLazy.value

    @JvmStatic
    val narrativeSnippetProcessor get() = snippetProcessorLazy.value

    /**
     * Gradient stays enabled when the feature is absent or its value is anything other than
     * "no_gradient".
     */
    @JvmStatic
    val isGradientEnabled: Boolean
        get() = FeatureManager.getFeature(Features.Type.FEATURE_NARRATIVE_SNIPPET_TYPE)?.let {
            it.value != "no_gradient"
        } ?: true

    @JvmStatic
    fun buildUrlKey(narrative: Narrative): String = buildUrlKey(narrative.ownerId, narrative.id, narrative.accessKey)

    @JvmStatic
    fun buildUrlKey(ownerId: Int, narrativeId: Int, accessKey: String?): String {
        val hasAccessKey = accessKey.isNullOrEmpty().not()
        return if (hasAccessKey) {
            "$basePath/narrative$ownerId" + "_" + "${narrativeId}_$accessKey"
        } else {
            "$basePath/narrative$ownerId" + "_" + "$narrativeId"
        }
    }

    @JvmStatic
    fun buildKey(narrative: Narrative): String = buildKey(narrative.ownerId, narrative.id, narrative.accessKey)

    @JvmStatic
    fun buildKey(ownerId: Int, narrativeId: Int, accessKey: String?): String {
        val hasAccessKey = accessKey.isNullOrEmpty().not()
        return if (hasAccessKey) {
            "narrative$ownerId" + "_" + "${narrativeId}_$accessKey"
        } else {
            "narrative$ownerId" + "_" + "$narrativeId"
        }
    }

    /**
     * Compares only id and ownerId: two nulls count as the same narrative, while a null and a
     * non-null do not.
     */
    fun isSameNarrative(first: Narrative?, second: Narrative?): Boolean =
        (first?.id == second?.id) && (first?.ownerId == second?.ownerId)

    @JvmStatic
    fun postEvent(narrative: Narrative) {
        events.post(NarrativeOpenEvent(narrative))
    }

    @JvmStatic
    fun postEvent(ownerId: Int, narrativeId: Int) {
        events.post(NarrativeOpenEvent(ownerId, narrativeId))
    }

    @JvmStatic
    fun deleteNarrative(
        narrative: Narrative,
        onSuccess: () -> Unit,
        onFail: (Throwable) -> Unit
    ) {
        // A false reply from the server shows an error toast and fails with a generic exception;
        // an API error is logged and passed to onFail without a toast.
        NarrativeDelete(narrative).setCallback(object : ApiCallback<Boolean> {
            override fun onError(reason: VKApiExecutionException) {
                ThrowableExt.logError(reason)
                onFail(reason)
            }

            override fun onSuccess(success: Boolean) {
                if (success) {
                    // The deleted flag is set on a copy, and the event buses receive that copy.
                    val deletedNarrative = narrative.copy(deleted = true)
                    events.post(NarrativeDeletedEvent(deletedNarrative))
                    NewsfeedController.eventBus().fire(120, NarrativeAttachment(deletedNarrative))
                    StoriesController.getNotificationCenter().fire(101, null)
                    // The stories notification with the story list fires only when the narrative
                    // has stories; onSuccess runs after every notification.
                    narrative.stories?.let { StoriesController.getNotificationCenter().fire(108, it) }
                    onSuccess()
                } else {
                    ToastUtils.showToast(R.string.error)
                    onFail(Exception("Failed to delete narrative"))
                }
            }
        }).execute()
    }

    @JvmStatic
    fun handleStoryClick(storiesContainer: StoriesContainer, entry: StoryEntry) {
        // Only entries that belong to a narrative are handled
        if (entry.narrativeOwnerId == 0) return
        // Finds the last entry in the container that belongs to the same narrative.
        val idx = storiesContainer.getStoryEntries().indexOfLast {
            it.narrativeOwnerId == entry.narrativeOwnerId && it.narrativeId == entry.narrativeId
        }
        // Only a click on that last entry acts, so of three entries from one narrative only the
        // third announces it.
        if (idx >= 0 && storiesContainer.getStoryEntries()[idx] == entry) {
            val narrative = storiesContainer.getNarrative()
            // The first open of an unseen narrative pushes the updated attachment to the newsfeed
            // and posts the full narrative. It is then marked seen, so later clicks post only the
            // ids.
            if (narrative != null && narrative.isSeen.not()) {
                NewsfeedController.eventBus().fire(120, NarrativeAttachment(narrative))
                NarrativeController.postEvent(narrative)
                narrative.isSeen = true
            } else {
                NarrativeController.postEvent(entry.narrativeOwnerId, entry.narrativeId)
            }
        }
    }
}
