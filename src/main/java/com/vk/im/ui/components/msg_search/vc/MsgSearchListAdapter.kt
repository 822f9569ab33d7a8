/*
 * Maps each search list item class to the holder that draws it, so one adapter serves every kind
 * of row on a search page. Every holder factory gets the callback passed to the constructor.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter

class MsgSearchListAdapter(callback: VcCallback, inflater: LayoutInflater) : DelegationAdapter(true) {

    /**
     * Passed to every hint strip holder together with HINT_VIEW_TYPE, so all the strips built by
     * this adapter draw on one recycled pool.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    var callback: VcCallback = callback
        private set

    private val inflater: LayoutInflater = inflater

    init {

        addDelegate(DialogItem::class.java) { parent ->
            VhMsgSearch.create(inflater, parent, callback)
        }

        addDelegate(SwitchSearchModeItem::class.java) { parent ->
            VhOffline.create(inflater, parent, callback)
        }

        addDelegate(ProfileItem::class.java) { parent ->
            VhPeer.create(inflater, parent, callback)
        }

        addDelegate(RecentTitleItem::class.java) { parent ->
            VhRecentTitle.create(inflater, parent, callback)
        }

        addDelegate(SearchInMsgsItem::class.java) { parent ->
            VhSearchInMsgs.create(inflater, parent, callback)
        }

        addDelegate(ProfilesBlock::class.java) { parent ->
            VhHintsList.create(inflater, parent, viewPool, HINT_VIEW_TYPE, callback)
        }

        addDelegate(MsgSearchHeaderItem::class.java) { parent ->
            VhMsgSearchHint.create(inflater, parent, callback)
        }
    }

    private companion object {
        /** The view type of the hint strip's dialogs in the shared pool. */
        const val HINT_VIEW_TYPE = 1
    }
}
