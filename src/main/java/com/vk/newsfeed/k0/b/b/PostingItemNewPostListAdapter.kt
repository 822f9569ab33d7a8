/*
 * Single-item adapter that caches presenter-supplied title, avatar and button visibility so they
 * are not lost before the holder exists. Each setter stores its value and forwards it to the
 * current holder, if there is one. onCreateViewHolder replays the cached values into each new
 * holder.
 */
package com.vk.newsfeed.k0.b.b

import android.view.ViewGroup

class PostingItemNewPostListAdapter(presenter: PostingItemNewPostPresenter?) : BasePostingItemAdapter<PostingItemNewPostAdapter>(), PostingItemNewPostView {
    var presenter: PostingItemNewPostPresenter? = presenter
        private set
    private var title: String? = null
    private var thumbUrl: String? = null
    private var holder: PostingItemNewPostAdapter? = null
    private var isWideView = false
    /**
     * Until the presenter says otherwise, the live button starts visible and the story button
     * hidden.
     */
    private var isLiveVisible = true
    private var isStoryVisible = false

    override fun setWideView(v: Boolean) {
        isWideView = v
    }

    override fun setLiveVisible(v: Boolean) {
        isLiveVisible = v
        holder?.setLiveVisible(v)
    }

    override fun setStoryVisible(v: Boolean) {
        isStoryVisible = v
        holder?.setStoryVisible(v)
    }

    override fun setTitle(text: String?) {
        title = text
        holder?.setTitle(text)
    }

    override fun setAvatar(thumbUrl: String?) {
        this.thumbUrl = thumbUrl
        holder?.setAvatar(thumbUrl)
    }

    override fun getSpanSize(spanCount: Int): Int {
        // Wide view gives 1 + 2 = 3 and the default gives 4 + 2 = 6; the spanCount argument is not
        // used.
        return (if (isWideView) 1 else 4) + 2
    }

    override fun onBindViewHolder(holder: PostingItemNewPostAdapter, position: Int) {
        holder.bind(Unit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostingItemNewPostAdapter {
        // presenter!! throws if no presenter was given before the view is created.
        return PostingItemNewPostAdapter(parent, presenter!!).also {
            holder = it
            // A null thumbnail or title is skipped, leaving the layout's defaults instead of
            // passing null.
            thumbUrl?.also { url ->
                it.setAvatar(url)
            }
            title?.also { text ->
                it.setTitle(text)
            }
            it.setLiveVisible(isLiveVisible)
            it.setStoryVisible(isStoryVisible)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 1103
    }
}
