package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter

/**
 * Maps each search item class to its view holder factory; adding an item type needs a delegate
 * here.
 */
class MsgSearchListAdapter(callback: VcCallback, inflater: LayoutInflater) : DelegationAdapter(true) {

    /**
     * Shared by all hint rows so the nested horizontal lists reuse each other's views.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    var callback: VcCallback = callback
        private set

    private val inflater: LayoutInflater = inflater

    init {

        // Captures the constructor callback, so the factories keep it even though the property has
        // a private setter.
        addDelegate(MsgItem::class.java) { parent ->
            VhMsgSearch.factory.create(inflater, parent, callback)
        }

        addDelegate(OfflineItem::class.java) { parent ->
            VhOffline.factory.create(inflater, parent, callback)
        }

        addDelegate(PeerItem::class.java) { parent ->
            VhPeer.factory.create(inflater, parent, callback)
        }

        addDelegate(RecentTitleItem::class.java) { parent ->
            VhRecentTitle.factory.create(inflater, parent, callback)
        }

        addDelegate(SearchInMsgsItem::class.java) { parent ->
            VhSearchInMsgs.factory.create(inflater, parent, callback)
        }

        addDelegate(HintsItem::class.java) { parent ->
            VhHintList.factory.create(inflater, parent, viewPool, sharedState(),  callback)
        }

        addDelegate(MsgSearchHintItem::class.java) { parent ->
            VhMsgSearchHint.factory.create(inflater, parent, callback)
        }
    }
}
