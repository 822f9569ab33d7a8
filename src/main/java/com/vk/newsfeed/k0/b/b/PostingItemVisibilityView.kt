/*
 * Lets PostingItemDraftPresenter show or hide its row without knowing the row's type.
 */
package com.vk.newsfeed.k0.b.b

/** A posting row that its presenter shows or hides. */
interface PostingItemVisibilityView {
    fun setIsVisible(visible: Boolean)
}
