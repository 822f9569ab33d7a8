/*
 * Shows a digest's title as a header whose header area and action area share one click handler. A
 * tap on the action area is only passed on through notifyViewClicked. A tap anywhere else on the
 * header opens a custom newsfeed screen with all the digest's posts under the digest's title, with
 * no post source set and no analytics event.
 */
package com.vk.newsfeed.holders.b1

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Digest
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked
import com.vk.medianative.R
import com.vk.newsfeed.NewsfeedCustomFragment
import com.vk.newsfeed.holders.BaseNewsEntryHolder

class DigestHeaderHolder(group: ViewGroup) : BaseNewsEntryHolder<Digest>(R.layout.blocks_digest_header, group), View.OnClickListener {
    private val actionView: View = this.itemView.findView(R.id.action_area)
    private val headerView: View = this.itemView.findView(R.id.header)
    private val titleView: TextView = this.itemView.findView(R.id.title) as TextView

    init {
        this.headerView.setOnClickListener(this)
        this.actionView.setOnClickListener(this)
    }

    override fun bind(digest: Digest) {
        this.titleView.text = digest.title
    }

    override fun onClick(v: View) {
        if (isClickLocked()) {
            return
        }
        // The action area is compared by reference. Every other click source is treated as the
        // header.
        if (v == this.actionView) {
            notifyViewClicked(this.actionView)
            return
        }
        val builder = NewsfeedCustomFragment.Builder(item!!.feedId)
        // Each digest entry is mapped to its post; item and getItems() must both be non-null here,
        // or the !! throws.
        builder.setItems(item!!.getItems()!!.map { it.getPost() })
        builder.setRef(ref)
        builder.setTitle(item!!.title)
        val context = parent.context
        builder.open(context)
    }
}
