/*
 * Turns one news feed entry into the ordered list of PostDisplayItem rows the feed shows for it,
 * each row pairing the entry (and sometimes its inner post or a child object) with a numeric view
 * type. buildItems is the only public entry point: it adds an optional title row, dispatches on
 * the entry's concrete type to one add* helper, then appends child rows for the regular-post,
 * suggested-post, comment-preview or fallback case. Once all rows exist it sets divider styles on
 * the first and last row, may mark every row non-clickable, stamps the shared PostInteract,
 * context and ref onto each row, and attaches analytics to the last row. The add* helpers in this
 * object only append to the list they are given, so call order is row order.
 */
package com.vk.newsfeed

import com.vk.common.view.WidgetViewFactory
import com.vk.dto.discover.carousel.Carousel
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.ActionableProfilesRecommendations
import com.vk.dto.newsfeed.entries.AnimatedBlockEntry
import com.vk.dto.newsfeed.entries.Digest
import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.PhotoTags
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.ProfilesRecommendations
import com.vk.dto.newsfeed.entries.PromoButton
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.dto.newsfeed.entries.Stories
import com.vk.dto.newsfeed.entries.Videos
import com.vk.dto.newsfeed.entries.widget.Widget
import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vk.newsfeed.holders.c1.InlineCommentHolder
import com.vk.statistic.Statistic
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.Groups
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.ui.posts.PostDisplayContext
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * Holds no fields; each call builds and returns a new list.
 */
object PostDisplayItemsBuilder {
    /**
     * With processChildren false, the child rows are replaced by a single flagged-entry row and
     * every row ends up non-clickable; processChildren is also forwarded to the type-specific
     * helpers that take it.
     */
    fun buildItems(
        entry: NewsEntry,
        context: PostDisplayContext,
        uiHash: String?,
        trackCode: String?,
        processChildren: Boolean = true
    ): ArrayList<PostDisplayItem> {
        // Returns before a PostInteract is created, so the single row produced here never gets
        // postInteract set by applyItemParams.
        if (entry.isHidden()) {
            return buildSingleItem(entry, context, trackCode)
        }

        val postInteract = PostInteract.create(entry, trackCode)
        val displayItems = ArrayList<PostDisplayItem>()

        // 1. Первый элемент
        if (isVisibleEntry(entry)) {
            // The title row uses view type 20 when the inner post has a caption, otherwise 0;
            // entries whose type is in the isVisibleEntry set get no title row.
            val titleItem = PostDisplayItem(
                entry,
                if (hasCaption(entry)) 20 else 0
            )
            displayItems.add(titleItem)
        }

        // 2. Дополняем специфичными элементами
        when (entry) {
            is Post -> addPostExtras(
                entry,
                context,
                uiHash,
                postInteract,
                processChildren,
                displayItems
            )
            is PromoPost -> addPromoPostItems(
                entry,
                context,
                uiHash,
                postInteract,
                processChildren,
                displayItems
            )
            is Photos -> addPhotosItems(entry, uiHash, postInteract, processChildren, displayItems)
            is PhotoTags -> addPhotoTagItems(
                entry,
                uiHash,
                postInteract,
                processChildren,
                displayItems
            )
            is Videos -> addVideoItems(entry, uiHash, postInteract, processChildren, displayItems)
            is ShitAttachment -> addAttachmentItems(entry, uiHash, postInteract, displayItems)
            is Html5Entry -> addHtml5Items(entry, displayItems)
            is ActionableProfilesRecommendations -> addActionableRecommendations(entry, displayItems)
            is ProfilesRecommendations -> addProfilesRecommendations(entry, displayItems)
            is Digest -> addDigestItems(entry, displayItems)
            is Stories -> addStoriesItems(entry, displayItems)
            is LatestNews -> addLatestNewsItems(entry, displayItems)
            is Widget -> addWidgetItem(entry, displayItems)
            is Carousel -> addCarouselItems(entry, displayItems)
            is PromoButton -> addPromoButtonItem(entry, uiHash, displayItems)
            is FeedbackPoll -> addFeedbackPoll(entry, displayItems)
            is AnimatedBlockEntry -> addAnimatedBlockItem(entry, displayItems)
        }

        // In the children branch only the first matching case adds rows, so order matters: a
        // postponed post skips the first two cases, skips the third because post is non-null, and
        // can still get the comment-preview row (4) or the fallback row (17).
        if (!processChildren) {
            addFlaggedEntryItems(entry, displayItems)
        } else {
            val post = extractPost(entry)
            when {
                isRegularPost(post) -> {
                    // isRegularPost has just checked post for null, so the non-null assertion
                    // holds; trackCode is passed as the parameter used for the ref of the activity
                    // rows.
                    addPostItems(post!!, entry, context, trackCode, displayItems)
                }
                isSuggestedPost(post) -> {
                    addGroupPostItems(post, entry, displayItems)
                }
                // Only non-post entries reach addEntryItems; for example a Photos entry of type 1
                // holding three photos fails isSupportedType and falls through to the later cases.
                post == null && isSupportedType(entry) -> {
                    addEntryItems(entry, context, displayItems)
                }
                hasAttachments(entry) && context.shouldShowAttachments() -> {
                    displayItems += PostDisplayItem(entry, 4)
                }
                isStandardEntry(entry) -> {
                    displayItems += PostDisplayItem(entry, 17)
                }
            }
        }

        // Animated blocks get every divider style zeroed instead of the first/last styling.
        if (isNotAnimatedBlock(entry)) {
            displayItems.setDividerStyles()
        } else {
            displayItems.resetItemModes()
        }

        // Runs after the divider step, so only clickability changes here; the divider styles just
        // set stay as they are.
        if (!processChildren || isHeaderEntry(entry)) {
            displayItems.clearItemFlags()
        }

        // Runs last over the finished list, so rows added by any helper share one PostInteract and
        // context.
        applyItemParams(displayItems, context, trackCode, postInteract)

        if (entry is Statistic && !context.isPreview()) {
            // Only the final row carries the statistic; lastOrNull makes an empty list a no-op.
            val statsItem = displayItems.lastOrNull()
            statsItem?.attachStatistic(Analytics.fromStatistic(entry))
        }

        return displayItems
    }

    private fun isNotAnimatedBlock(entry: NewsEntry) = entry !is AnimatedBlockEntry

    /**
     * A type 2 entry passes only as a Videos entry with exactly one video, and a type 1 entry only
     * as a Photos entry with exactly one photo; any type in the listed set is rejected.
     */
    private fun isSupportedType(entry: NewsEntry?): Boolean {
        if (entry == null) return false

        val type = entry.getType()
        if (type == 2 && !isSingleVideo(entry)) return false
        if (type == 1 && !isSinglePhoto(entry)) return false

        return type !in setOf(13, 31, 20, 24, 25, 19, 21, 11, 23, 7, 9, 29, 28, 30)
    }

    private fun isVisibleEntry(entry: NewsEntry): Boolean {
        val type = entry.getType()
        return type !in setOf(13, 31, 20, 11, 19, 21, 23, 24, 25, 29, 28, 30)
    }

    private fun hasCaption(entry: NewsEntry): Boolean {
        return extractPost(entry)?.getCaption() != null
    }

    /**
     * True for the listed types and for Photos entries that are not a single photo; buildItems
     * then marks every row non-clickable.
     */
    private fun isHeaderEntry(entry: NewsEntry): Boolean {
        val type = entry.getType()
        return when {
            type in setOf(2, 7, 9, 13, 31, 29, 30) -> true

            entry is Photos && !isSinglePhoto(entry) -> true
            else -> false
        }
    }

    private fun applyItemParams(
        displayItems: List<PostDisplayItem>,
        context: PostDisplayContext,
        trackCode: String?,
        postInteract: PostInteract
    ) {
        displayItems.forEach { item ->
            if (item.ref == null) {
                item.ref = trackCode
            }
            item.postInteract = postInteract
            item.displayContext = context
        }
    }

    /**
     * Unwraps a PromoPost to its inner post; a null flags object reads as not suggested.
     */
    private fun isSuggestedPost(entry: NewsEntry?): Boolean {
        val post = extractPost(entry)
        return post?.getFlags()?.has(Post.FLAG_SUGGESTED) == true
    }

    /**
     * The third argument becomes the row's ref; buildItems passes its trackCode here.
     */
    private fun buildSingleItem(
        entry: NewsEntry,
        context: PostDisplayContext,
        uiHash: String?
    ): ArrayList<PostDisplayItem> {
        return arrayListOf<PostDisplayItem>().apply {
            add(
                PostDisplayItem(
                    entry,
                    94 // Тип контента
                ).apply {
                    ref = uiHash
                    dividerStyle = 6
                    isClickable = false
                    displayContext = context
                }
            )
        }
    }

    /**
     * Used only as the last fallback in the children branch, where it adds a type 17 row.
     */
    private fun isStandardEntry(entry: NewsEntry) = entry.getType().let { type ->
        type == 2 || type == 7 || type == 9 || type == 1 ||
            isPromotedPost(entry)
    }

    private fun isPromotedPost(entry: NewsEntry?) = extractPost(entry)?.isPromoted() == true

    private fun isTopicPost(entry: NewsEntry?) =
        extractPost(entry)?.getPostType() == "topic"

    /**
     * Rejects suggested, postponed and topic posts, which leaves those cases to the later branches
     * of the children chain.
     */
    private fun isRegularPost(post: Post?): Boolean {
        return post != null && !isSuggestedPost(post) && !isPostponedPost(post) && !isTopicPost(post)
    }

    /**
     * Requires type 1, a Photos instance and exactly one photo; a null photo list yields false.
     */
    private fun isSinglePhoto(entry: NewsEntry) =
        entry.getType() == 1 && entry is Photos && entry.getPhotos()?.size == 1

    private fun isSingleVideo(entry: NewsEntry) =
        (entry as? Videos)?.getVideos()?.size == 1

    private fun isPostponedPost(entry: NewsEntry?): Boolean {
        val post = extractPost(entry)
        return post?.getFlags()?.has(Post.FLAG_POSTPONED) == true
    }

    /**
     * The single place that finds the inner Post: itself for Post, the wrapped post for PromoPost,
     * null for every other entry type.
     */
    private fun extractPost(entry: NewsEntry?): Post? = when (entry) {
        is Post -> entry
        is PromoPost -> entry.getPost()
        else -> null
    }

    /** Whether the entry has a comment to preview under it (row 4, CommentPreviewHolder). */
    private fun hasAttachments(entry: NewsEntry) = when (entry) {
        is Post -> entry.commentPreview != null
        is PromoPost -> entry.getPost().commentPreview != null
        is Photos -> entry.commentPreview != null
        is Videos -> entry.commentPreview != null
        else -> false
    }

    /**
     * An empty carousel adds no row at all.
     */
    private fun addCarouselItems(
        carousel: Carousel,
        displayItems: MutableList<PostDisplayItem>
    ) {
        if (carousel.getItems().isEmpty()) return
        PostDisplayItem(carousel, 383).apply { displayItems += this }
    }

    private fun addActionableRecommendations(
        recommendations: ActionableProfilesRecommendations,
        displayItems: MutableList<PostDisplayItem>
    ) {
        // No profiles means no rows; otherwise two rows are added, 107 before 106.
        if (recommendations.getProfiles().isEmpty()) return
        displayItems += PostDisplayItem(recommendations, 107)
        displayItems += PostDisplayItem(recommendations, 106)
    }

    private fun addProfilesRecommendations(
        recommendations: ProfilesRecommendations,
        displayItems: MutableList<PostDisplayItem>
    ) {
        if (recommendations.getProfiles().isEmpty()) return
        displayItems += PostDisplayItem(recommendations, 13)
    }

    private fun addPromoButtonItem(
        button: PromoButton,
        uiHash: String?,
        displayItems: MutableList<PostDisplayItem>
    ) {
        displayItems += PostDisplayItem(button, 32)
            .also { it.ref = uiHash }
    }

    private fun addDigestItems(
        digest: Digest,
        displayItems: MutableList<PostDisplayItem>
    ) {
        val posts = digest.getItems()
        // A null or empty item list adds nothing; otherwise rows 85 and 88 frame the body.
        if (posts.isNullOrEmpty()) return
        displayItems += PostDisplayItem(digest, 85)
        // "list" adds one row 87 per post with position set to its index (three posts give
        // positions 0, 1, 2); "grid" adds one row 86; any other template leaves only the framing
        // rows.
        when (digest.getTemplate()) {
            "list" -> posts.forEachIndexed { index, item ->
                displayItems += PostDisplayItem(item.getPost(), digest, 87).apply { position = index }
            }
            "grid" -> displayItems += PostDisplayItem(digest, 86)
        }
        displayItems += PostDisplayItem(digest, 88)
    }

    private fun addFeedbackPoll(
        poll: FeedbackPoll,
        displayItems: MutableList<PostDisplayItem>
    ) {
        displayItems += PostDisplayItem(poll, 100)
            .apply { isClickable = false }
    }

    private fun addAnimatedBlockItem(
        entry: AnimatedBlockEntry,
        displayItems: MutableList<PostDisplayItem>
    ) {
        displayItems += PostDisplayItem(entry, 104)
    }

    private fun addHtml5Items(
        entry: Html5Entry,
        displayItems: MutableList<PostDisplayItem>
    ) {
        displayItems += PostDisplayItem(entry, 103)
        displayItems += PostDisplayItem(entry, 102)
        // The footer row 105 comes after 103 and 102 and only when hasFooter is true.
        if (entry.hasFooter()) {
            displayItems += PostDisplayItem(entry, 105)
        }
    }

    private fun addEntryItems(
        entry: NewsEntry,
        context: PostDisplayContext,
        displayItems: MutableList<PostDisplayItem>
    ) {
        displayItems += PostDisplayItem(entry, 1)
        if (hasAttachments(entry) && context.shouldShowAttachments()) {
            displayItems += PostDisplayItem(entry, 4)
        }
    }

    private fun addGroupPostItems(
        post: Post?,
        entry: NewsEntry,
        displayItems: ArrayList<PostDisplayItem>
    ) {
        // Adds row 10 only when Groups reports an admin level of at least 2 for the negated owner
        // id.
        if (post != null && Groups.getAdminLevel(-post.getOwnerId()) >= 2) {
            displayItems += PostDisplayItem(entry, 10)
        }
    }

    private fun addFlaggedEntryItems(
        entry: NewsEntry,
        displayItems: MutableList<PostDisplayItem>
    ) {
        val post = extractPost(entry)
        val isSuggested = isSuggestedPost(entry)
        val isPostponed = isPostponedPost(entry)

        // Neither suggested nor postponed gives row 73; suggested with admin level 2 or more gives
        // a standalone row 10; a postponed post, or a suggested one without that level, adds
        // nothing.
        when {
            !isSuggested && !isPostponed -> {
                displayItems += PostDisplayItem(entry, 73)
            }
            post != null && isSuggested && Groups.getAdminLevel(-post.getOwnerId()) >= 2 -> {
                displayItems += PostDisplayItem(entry, 10).apply { isStandalone = true }
            }
        }
    }

    private fun addPostItems(
        post: Post,
        entry: NewsEntry,
        context: PostDisplayContext,
        uiHash: String?,
        displayItems: MutableList<PostDisplayItem>
    ) {
        // Базовые элементы поста
        if (post.getActivity()?.getType() == 3) {
            // Activity type 3 adds row 89 ahead of the main row 1.
            displayItems += PostDisplayItem(post, entry, 89)
        }

        displayItems += PostDisplayItem(post, entry, 1)

        // An easy-promote type of 3 to 7 gives row 57 and type 1 gives row 56; either way the
        // activity rows below are skipped.
        when (post.getEasyPromote()?.getType()) {
            4, 5, 6, 7, 3 -> displayItems += PostDisplayItem(post, entry, 57)

            1 -> displayItems += PostDisplayItem(post, entry, 56)

            else -> {
                when (post.getActivity()?.getType()) {
                    0 -> displayItems += PostDisplayItem(post, entry, 18)
                    1 -> displayItems += PostDisplayItem(post, entry, 19).apply { ref = uiHash }
                    2 -> {
                        // The inline comment rows and the closing row 17 are added only when the
                        // current account has inline comments enabled.
                        if (VKAccountManager.getCurrent().hasInlineComments()) {
                            val comments = (post.getActivity() as? CommentsActivity)?.getComments()
                            val totalComments = comments?.size ?: 0
                            // Keeps the last three comments: with five comments startIndex is 2,
                            // subList(2, 5) gives three rows with positions 2, 3, 4; with two
                            // comments startIndex is 0.
                            val startIndex = maxOf(0, totalComments - 3)

                            comments?.subList(startIndex, totalComments)
                                ?.forEachIndexed { index, comment ->
                                    displayItems += PostDisplayItem(
                                        post,
                                        entry,
                                        InlineCommentHolder.resolveLayoutType(comment)
                                    ).apply { ref = uiHash; position = startIndex + index }
                                }

                            // Row 17 closes the block whenever at least one comment row or the
                            // flag-2 row 65 was added.
                            var hasCustomActivity = totalComments > 0
                            if (post.getFlags().has(2)) {
                                displayItems += PostDisplayItem(post, entry, 65)
                                hasCustomActivity = true
                            }
                            if (hasCustomActivity) {
                                displayItems += PostDisplayItem(post, entry, 17)
                            }
                        }
                    }
                }
            }
        }

        // Added after the activity rows, so the comment-preview row follows them.
        if (hasAttachments(entry) && context.shouldShowAttachments()) {
            displayItems += PostDisplayItem(entry, 4)
        }

        post.getFooterInfo()?.let { displayItems += PostDisplayItem(post, entry, 92) }
        // Feedback rows appear only while the feedback is not completed; a style other than
        // "buttons" or "stars" adds nothing.
        when (post.getFeedback()?.takeUnless { it.isCompleted() }?.getStyle()) {
            "buttons" -> displayItems += PostDisplayItem(post, entry, 99).apply { isClickable = false }
            "stars" -> displayItems += PostDisplayItem(post, entry, 98).apply { isClickable = false }
        }
    }

    private fun addPostExtras(
        post: Post,
        context: PostDisplayContext,
        uiHash: String?,
        interact: PostInteract,
        processChildren: Boolean,
        displayItems: MutableList<PostDisplayItem>
    ) {
        PostDisplayItemsHelper.addPostContent(
            displayItems,
            post,
            post,
            processChildren,
            uiHash,
            interact,
            context
        )

        post.getSigner()?.let { displayItems += PostDisplayItem(post, post, 8) }

        if (post.isMarkedAsAd()) {
            displayItems += PostDisplayItem(post, 21)
        }

        if (post.getCopyright() != null) {
            displayItems += PostDisplayItem(post, 84)
        }
    }

    private fun addPromoPostItems(
        promoPost: PromoPost,
        context: PostDisplayContext,
        uiHash: String?,
        interact: PostInteract,
        processChildren: Boolean,
        displayItems: MutableList<PostDisplayItem>
    ) {
        // A PromoPost always yields its wrapped post here, so content is built from the inner post
        // while the PromoPost stays the owning entry.
        val post = extractPost(promoPost) // Извлекаем основной пост
        post?.let {
            PostDisplayItemsHelper.addPostContent(
                displayItems,
                it,
                promoPost,
                processChildren,
                uiHash,
                interact,
                context
            )
        }

        post?.getSigner()?.let { _ ->
            if (post != null) {
                displayItems += PostDisplayItem(post, promoPost, 8)
            }
        }

        // An empty disclaimer adds no row 21.
        if (promoPost.getDisclaimer().isNotEmpty()) {
            displayItems += PostDisplayItem(promoPost, 21)
        }
    }

    private fun addStoriesItems(
        stories: Stories,
        displayItems: MutableList<PostDisplayItem>
    ) {
        // Without stories no rows are added; otherwise two non-clickable rows, 90 then 91.
        if (!stories.hasStories()) return

        displayItems += PostDisplayItem(stories, 90)
            .apply { isClickable = false }

        displayItems += PostDisplayItem(stories, 91)
            .apply { isClickable = false }
    }

    private fun addLatestNewsItems(
        news: LatestNews,
        displayItems: MutableList<PostDisplayItem>
    ) {
        val features = news.getItems()
        // Rows go header 31, one row 30 per item, then a non-clickable row 17; a null or empty
        // list adds nothing.
        if (features.isNullOrEmpty()) return

        displayItems += PostDisplayItem(news, 31)
        features.forEach { feature ->
            displayItems += PostDisplayItem(feature, news, 30)
        }
        displayItems += PostDisplayItem(news, 17)
            .apply { isClickable = false }
    }

    private fun addWidgetItem(
        widget: Widget,
        displayItems: MutableList<PostDisplayItem>
    ) {
        // The view type comes from WidgetViewFactory instead of a fixed number.
        val widgetViewType = WidgetViewFactory.getViewType(widget)
        displayItems += PostDisplayItem(widget, widgetViewType)
            .apply { isClickable = false }
    }

    private fun addPhotosItems(
        photos: Photos,
        uiHash: String?,
        interact: PostInteract,
        processChildren: Boolean,
        displayItems: MutableList<PostDisplayItem>
    ) {
        // Photos, PhotoTags and Videos share this path: the helper receives the list plus
        // processChildren and returns rows appended in one step.
        displayItems += PostDisplayItemsHelper.buildAttachmentItems(
            photos.getPhotos(),
            photos,
            uiHash,
            processChildren,
            interact
        )
    }

    private fun addPhotoTagItems(
        photos: PhotoTags,
        uiHash: String?,
        interact: PostInteract,
        processChildren: Boolean,
        displayItems: MutableList<PostDisplayItem>
    ) {
        displayItems += PostDisplayItemsHelper.buildAttachmentItems(
            photos.getPhotos(),
            photos,
            uiHash,
            processChildren,
            interact
        )
    }

    private fun addVideoItems(
        videos: Videos,
        uiHash: String?,
        postInteract: PostInteract,
        processChildren: Boolean,
        displayItems: MutableList<PostDisplayItem>
    ) {
        displayItems += PostDisplayItemsHelper.buildAttachmentItems(
            videos.getVideos(),
            videos,
            uiHash,
            processChildren,
            postInteract
        )
    }

    private fun addAttachmentItems(
        attachment: ShitAttachment,
        uiHash: String?,
        postInteract: PostInteract,
        displayItems: MutableList<PostDisplayItem>
    ) {
        val attachments = attachment.getAttachments()

        // Rows 12 and 14 frame the entry only when the attachment list is null or empty; a media
        // attachment takes precedence over a link, and with neither only the two framing rows
        // remain.
        if (attachments.isNullOrEmpty()) {
            displayItems += PostDisplayItem(attachment, 12)

            val mediaAttachment = attachment.getMediaAttachment()
            val linkAttachment = attachment.getLinkAttachment()

            when {
                mediaAttachment != null -> {
                    displayItems += AttachmentPostDisplayItem(
                        attachment,
                        attachment,
                        50,
                        mediaAttachment
                    )
                }

                linkAttachment != null -> {
                    val button = linkAttachment.getButton()
                    // A "site" button sets the link's ref to "ad" and uses row 71; any other or
                    // missing button uses uiHash and row 58.
                    val itemType = if (button?.getAction() == "site") {
                        linkAttachment.setRef("ad", postInteract)
                        71
                    } else {
                        linkAttachment.setRef(uiHash, postInteract)
                        58
                    }
                    displayItems += AttachmentPostDisplayItem(
                        attachment,
                        attachment,
                        itemType,
                        linkAttachment
                    )
                }
            }

            // Non-empty attachment lists skip the media and link rows and get rows 12 and 15
            // instead.
            displayItems += PostDisplayItem(attachment, 14)
        } else {
            displayItems += PostDisplayItem(attachment, 12)
            displayItems += PostDisplayItem(attachment, 15)
        }
    }

    /**
     * One row gets style 6; two or more get 2 on the first and 4 on the last, so three rows end as
     * 2, unchanged, 4; an empty list is untouched.
     */
    private fun ArrayList<PostDisplayItem>.setDividerStyles() {
        when {
            size == 1 -> first().dividerStyle = 6
            isNotEmpty() -> {
                first().dividerStyle = 2
                last().dividerStyle = 4
            }
        }
    }

    /**
     * Clears clickability on every row, including rows a helper had left clickable.
     */
    private fun ArrayList<PostDisplayItem>.clearItemFlags() {
        forEach { item ->
            item.isClickable = false
        }
    }

    /**
     * Zeroes the divider style of every row.
     */
    private fun ArrayList<PostDisplayItem>.resetItemModes() = forEach {
        it.dividerStyle = 0
    }

}
