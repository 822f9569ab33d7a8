/*
 * Drives the composer's header view from the posting presenter. On start it shows the target wall,
 * using the posting's own target or else the current account's. It locks the authors toggle when
 * there is at most one author, and sets the send state without animation. Author-list taps expand
 * or collapse the header according to a flag that only the view's shown and hidden callbacks
 * change, so the flag follows what the view reports rather than what was requested. A picked
 * target is stored in the posting presenter first, then shown, and then the list closes.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import com.vk.newsfeed.posting.PostingContractsHeaderView
import com.vk.newsfeed.posting.PostingContractsPresenter
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.PostingPresenter
import com.vk.sharing.target.Target
import com.vtosters.lite.auth.VKAccountManager

/**
 * The composer's header: shows whose wall the post goes to, opens and closes the author list, and
 * turns the send button on while the post can be published.
 */
class HeaderPostingPresenter(
    private val posting: PostingPresenter,
    private val view: PostingContractsHeaderView,
    private val interactor: PostingInteractor
) : PostingContractsPresenter {

    /**
     * Changed only by onAuthorsShown and onAuthorsHidden. It starts false, so the first tap on the
     * authors button expands the header.
     */
    private var authorsShown = false

    override fun onStart() {
        val me = VKAccountManager.getCurrent()
        // With no target chosen yet, the header falls back to the current account's id, name and
        // photo.
        val target = posting.getTarget() ?: Target(me.uid, me.name, me.photo)
        view.setTarget(target)
        // The user's own wall is the only author offered here, so the list stays closed.
        if (view.authors.size <= 1) view.lockAuthorsToggle()
        // Passes false so the initial send state appears without an animation.
        onContentChanged(false)
    }

    /** The post's text or attachments changed: the send button follows whether it can be sent. */
    fun onContentChanged(animated: Boolean = true) {
        view.setCloseButtonEnabled(posting.canPublish(), animated)
    }

    override fun onAuthorsHidden() {
        authorsShown = false
    }

    override fun onAuthorsShown() {
        authorsShown = true
    }

    override fun onCloseClick() {
        posting.onCloseClick()
    }

    override fun onActionButtonClick() {
        posting.publish()
    }

    override fun onAuthorsButtonClick() {
        // Taps do nothing while the header itself is hidden.
        if (!view.isHeaderShown) return
        if (authorsShown) view.collapseHeader() else view.expandHeader()
    }

    override fun onTargetSelected(target: Target) {
        // The posting presenter gets the new wall before the view is updated and the list is
        // collapsed.
        posting.setTarget(target)
        view.setTarget(target)
        view.collapseHeader()
    }
}
