/*
 * Receives the header's clicks and the showing or hiding of its authors list, besides author
 * selection and the lifecycle hooks.
 */
package com.vk.newsfeed.posting

import com.vk.newsfeed.posting.viewpresenter.header.OnAuthorSelectListener

/** The presenter of the composer's header. */
interface PostingContractsPresenter : PostingContractsLifecycle, OnAuthorSelectListener {
    fun onAuthorsHidden()
    fun onAuthorsShown()
    fun onCloseClick()
    fun onActionButtonClick()
    fun onAuthorsButtonClick()
}
