/*
 * Maps each feed display item to the prefetch helper that handles it. Every helper is built only
 * when first selected and then reused. selectHelper checks the item's class first and its viewType
 * code second. Because the factory is a singleton object, all callers share the same helper
 * instances.
 */
package com.vk.newsfeed.helpers.prefetch

import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vk.newsfeed.h0.AttachmentsPostDisplayItem
import com.vk.newsfeed.html5.Html5PrefetchHelper
import com.vtosters.lite.ui.posts.PostDisplayItem

object PrefetchHelperFactory {

    /**
     * Each holder uses Kotlin's default synchronized lazy, so a helper is constructed at most once
     * even if threads race on first use, and helpers never selected are never built.
     */
    private val prettyCardsHelperLazy = lazy { PrettyCardsPrefetchHelper() }
    private val attachmentHelperLazy = lazy { AttachmentPrefetchHelper() }
    private val imageAttachmentsHelperLazy = lazy { ImageAttachmentsPrefetchHelper() }
    private val activityCommentHelperLazy = lazy { ActivityCommentPrefetchHelper() }
    private val activityLikesHelperLazy = lazy { ActivityLikesPrefetchHelper() }
    private val adHelperLazy = lazy { AdPrefetchHelper() }
    private val friendsRecommendationsHelperLazy = lazy { FriendsRecommendationsPrefetchHelper() }
    private val headerHelperLazy = lazy { HeaderPrefetchHelper() }
    private val latestNewsEntryHelperLazy = lazy { LatestNewsEntryPrefetchHelper() }
    private val promoButtonHelperLazy = lazy { PromoButtonPrefetchHelper() }
    private val dummyHelperLazy = lazy { DummyPrefetchHelper() }
    private val digestListItemHelperLazy = lazy { DigestListItemPrefetchHelper() }
    private val digestGridHelperLazy = lazy {
        DigestGridPrefetchHelper()
    }
    private val storiesBlockHelperLazy = lazy { StoriesPrefetchHelper() }
    private val html5AdPrefetchHelperLazy = lazy { Html5PrefetchHelper() }

    /**
     * These delegated properties read the lazy holders above, so touching one forces its helper's
     * construction.
     */
    private val prettyCardsHelper by prettyCardsHelperLazy
    private val attachmentHelper by attachmentHelperLazy
    private val imageAttachmentsHelper by imageAttachmentsHelperLazy
    private val activityCommentHelper by activityCommentHelperLazy
    private val activityLikesHelper by activityLikesHelperLazy
    private val adHelper by adHelperLazy
    private val friendsRecommendationsHelper by friendsRecommendationsHelperLazy
    private val headerHelper by headerHelperLazy
    private val latestNewsEntryHelper by latestNewsEntryHelperLazy
    private val promoButtonHelper by promoButtonHelperLazy
    private val dummyHelper by dummyHelperLazy
    private val digestListItemHelper by digestListItemHelperLazy
    private val digestGridHelper by digestGridHelperLazy
    private val storiesBlockHelper by storiesBlockHelperLazy
    private val html5AdPrefetchHelper by html5AdPrefetchHelperLazy

    // Picks the helper by the item's display type code
    fun selectHelper(item: PostDisplayItem): PrefetchHelper {
        // The type checks must stay ahead of the viewType switch, because attachment items are
        // routed by class and never reach the code table below.
        return when {
            // Among attachment items, code 49 alone goes to the pretty cards helper, and every
            // other code goes to the general attachment helper.
            item is AttachmentPostDisplayItem -> if (item.viewType != 49) {
                attachmentHelper
            } else {
                prettyCardsHelper
            }
            item is AttachmentsPostDisplayItem -> imageAttachmentsHelper
            else -> when (item.viewType) {
                // Codes 0 and 20 share one header helper instance. Any code not listed falls
                // through to the dummy helper rather than throwing.
                30 -> latestNewsEntryHelper
                18 -> activityLikesHelper
                19 -> activityCommentHelper
                0 -> headerHelper
                20 -> headerHelper
                12 -> adHelper
                91 -> storiesBlockHelper
                13 -> friendsRecommendationsHelper
                32 -> promoButtonHelper
                86 -> digestGridHelper
                87 -> digestListItemHelper
                102 -> html5AdPrefetchHelper
                else -> dummyHelper
            }
        }
    }
}
