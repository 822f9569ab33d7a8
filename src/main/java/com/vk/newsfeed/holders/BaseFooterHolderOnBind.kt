package com.vk.newsfeed.holders

import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.activities.EventActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.PostDisplayItemsHelper
import com.vtosters.lite.auth.VKAccountManager
import kotlin.jvm.internal.Ref

internal class BaseFooterHolderOnBind(
    private val hasCompactRepost: Ref.BooleanRef,
    private val lastAttach: Ref.ObjectRef<Attachment?>,
    private val attachCount: Ref.IntRef,
    private val signed: Ref.BooleanRef,
    private val copyrighted: Ref.BooleanRef,
    private val hasDisclaimer: Ref.ObjectRef<Any?>,
    private val markedAsAd: Ref.BooleanRef,
    private val hasPoster: Ref.BooleanRef,
    private val bottomDividerIsVisible: Ref.BooleanRef,
    private val cutCollapsed: Ref.BooleanRef,
    private val hasEventActivity: Ref.BooleanRef
)  : Function1<Post, Unit> {

    override fun invoke(p: Post) {
            this@BaseFooterHolderOnBind.hasCompactRepost.element = p.repost != null && PostDisplayItemsHelper.instance.isCompactRepostEnabled()
            // lastOrNull yields null for an empty attachment list, in which case attachCount below
            // becomes 0.
            this@BaseFooterHolderOnBind.lastAttach.element = (p.repost?.attachments ?: p.attachments).lastOrNull<Attachment>()
            this@BaseFooterHolderOnBind.attachCount.element = (p.repost?.attachments ?: p.attachments).size
            this@BaseFooterHolderOnBind.signed.element = (p.repost?.signer ?: p.signer) != null
            this@BaseFooterHolderOnBind.copyrighted.element = (p.repost?.copyright ?: p.copyright) != null
            this@BaseFooterHolderOnBind.hasDisclaimer.element = null
            this@BaseFooterHolderOnBind.markedAsAd.element = p.isMarkedAsAd
            this@BaseFooterHolderOnBind.hasPoster.element = p.poster != null
            // The divider needs a CommentsActivity and a logged-in account, plus either permission
            // to comment or at least one comment; a null comment list counts as empty.
            this@BaseFooterHolderOnBind.bottomDividerIsVisible.element = p.activity is CommentsActivity && VKAccountManager.getCurrent().isLoggedIn() && (p.canComment() || !(p.activity as CommentsActivity).comments.isNullOrEmpty())
            // This reads attachCount set above, so it must stay after that line. For example, an
            // enabled, collapsed cut with attachmentsLimit 2 and 5 attachments gives true, while a
            // limit of 5 gives false.
            this@BaseFooterHolderOnBind.cutCollapsed.element = (p.repost?.cut ?: p.cut).isEnabled && (p.repost?.cut ?: p.cut).isCollapsed && (p.repost?.cut ?: p.cut).attachmentsLimit < this@BaseFooterHolderOnBind.attachCount.element
            this@BaseFooterHolderOnBind.hasEventActivity.element = p.activity is EventActivity
    }
}
