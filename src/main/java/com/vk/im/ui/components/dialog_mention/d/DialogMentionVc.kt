/*
 * Inflates the mention layout, sets up a vertical RecyclerView backed by Adapter, and relays
 * member clicks from the adapter to its own callback. Suggestions pass straight to the adapter.
 * Errors are shown through NotifyIdUtils.
 */
package com.vk.im.ui.components.dialog_mention.d

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.UiThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Suggestion
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.utils.recyclerview.GrowingRecycledViewPool

@UiThread
internal class DialogMentionVc(inflater: LayoutInflater, parent: ViewGroup) {
    private val adapter = Adapter(inflater)
    private val recyclerView: RecyclerView
    /**
     * Inflated without attaching to parent. The caller adds the returned view itself.
     */
    val view = inflater.inflate(R.layout.vkim_dialog_mention, parent, false)!!
    var callback: DialogMentionVcCallback? = null

    fun setSuggestion(suggestion: Suggestion) {
        adapter.suggestion = suggestion
    }

    fun release() {
    }

    fun showError(e: Throwable) {
        NotifyIdUtils.showError(e)
    }

    private inner class AdapterCallbackImpl : AdapterCallback {
        override fun onMemberClick(member: Member) {
            callback?.onMemberClick(member)
        }
    }

    /**
     * Runs after adapter and view are initialised, since Kotlin runs property initializers and
     * init blocks in declaration order.
     */
    init {
        val context = parent.context
        adapter.callback = AdapterCallbackImpl()

        recyclerView = view.findViewById<View>(R.id.list) as RecyclerView
        recyclerView.setRecycledViewPool(GrowingRecycledViewPool())
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.itemAnimator = null
        // Row changes never resize the RecyclerView itself, which lets layout skip remeasuring it.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        // The list starts with an empty suggestion until the component pushes one.
        setSuggestion(Suggestion())
    }
}
