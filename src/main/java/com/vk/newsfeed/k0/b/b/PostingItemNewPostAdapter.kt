/*
 * Holder for the create-post row: avatar, title text, and gallery, live and story buttons. Its
 * setters apply state straight to the views, and PostingItemNewPostListAdapter relays to them what
 * it has cached. onClick routes each click to the presenter by view id, and any other view,
 * including the row itself, opens a new post. The theme check in init chooses icons and
 * backgrounds once, when the holder is built.
 */
package com.vk.newsfeed.k0.b.b

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.extensions.setBackgroundAttr
import com.vk.extensions.setBackgroundRes
import com.vk.extensions.setClickListener
import com.vk.extensions.setTextColorAttr
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.ui.holder.RecyclerHolder
import kotlin.Unit

class PostingItemNewPostAdapter(parent: ViewGroup, presenter: PostingItemNewPostPresenter?) : RecyclerHolder<Unit>(2131558986, parent), PostingItemNewPostView, View.OnClickListener {
    var presenter: PostingItemNewPostPresenter? = presenter
        private set
    private val rootLayout: View
    private val avatar: VKImageView
    private val textView: TextView
    private val galleryBtn: ImageView
    private val liveBtn: ImageView
    private val storyBtn: ImageView

    init {
        rootLayout = itemView.findViewById(2131362554) // R.id.create_post_root_layout
        avatar = itemView.findViewById(2131362551) as VKImageView // R.id.create_post_avatar_image
        textView = itemView.findViewById(2131362556) as TextView // R.id.create_post_title_text
        galleryBtn = itemView.findViewById(2131362552) as ImageView // R.id.create_post_gallery_image
        liveBtn = itemView.findViewById(2131362553) as ImageView // R.id.create_post_live_image
        storyBtn = itemView.findViewById(2131362555) as ImageView // R.id.create_post_story_image
        itemView.setClickListener(this)
        galleryBtn.setClickListener(this)
        liveBtn.setClickListener(this)
        storyBtn.setClickListener(this)

        // When the theme helper is enabled, the holder uses one set of icons, secondary text
        // colour and its own title background. Otherwise it uses another set of icons and
        // placeholder colour, and only the root layout gets a background.
        if (MilkshakeHelper.isEnabled()) {
            galleryBtn.setImageResource(2131232437)
            liveBtn.setImageResource(2131232057)
            textView.setTextColorAttr(R.attr.text_secondary)
            textView.setBackgroundRes(2131231506)
            rootLayout.setBackgroundAttr(R.attr.background_content)
        } else {
            galleryBtn.setImageResource(2131231943)
            liveBtn.setImageResource(2131232048)
            textView.setTextColorAttr(R.attr.text_placeholder)
            rootLayout.setBackgroundResource(2131231505)
        }
    }

    /**
     * Empty because all displayed state arrives through the setters, not through the bound item.
     */
    override fun onBind(item: Unit) {

    }

    override fun setTitle(text: String?) {
        textView.text = text
    }

    /**
     * Ignored here; the list adapter uses the flag for its span size instead.
     */
    override fun setWideView(v: Boolean) {
    }

    override fun setStoryVisible(v: Boolean) {
        storyBtn.setVisible(v)
    }

    override fun setLiveVisible(v: Boolean) {
        liveBtn.setVisible(v)
    }

    override fun setAvatar(thumbUrl: String?) {
        avatar.load(thumbUrl)
    }

    override fun onClick(v: View?) {
        // The three ids belong to the gallery, live and story buttons; presenter!! throws if the
        // presenter is null.
        when(v?.id) {
            2131362552 -> presenter!!.openGallery()
            2131362553 -> presenter!!.openLive()
            2131362555 -> presenter!!.openStory()
            else -> presenter!!.openNewPost()
        }
    }
}
