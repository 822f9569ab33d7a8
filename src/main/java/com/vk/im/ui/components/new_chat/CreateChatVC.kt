/*
 * Runs the new-chat screen: it inflates the layout, wires the list to its adapter and section
 * decoration, and switches between the list and a progress view. createView must run before
 * showData, showLoading or the padding update, because they touch lateinit views set there.
 * showLoading only schedules the switch to progress, and showData and destroy cancel it under the
 * same lock token, so a load that finishes within the delay never shows the spinner. Popups are
 * built on first use.
 */
package com.vk.im.ui.components.new_chat

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.concurrent.ConcurrentExt
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.setPaddingEnd
import com.vk.core.extensions.setPaddingStart
import com.vk.core.util.Screen
import com.vk.extensions.hide
import com.vk.extensions.setInvisible
import com.vk.extensions.show
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.popup.DelegateCommon
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc

class CreateChatVC(private val context: Context, private val callback: VcCallback) {
    // Token for the delayed tasks scheduled through ConcurrentExt
    private val lock = Any()
    /**
     * Lazy, so PopupVc is built only the first time a popup method is called.
     */
    private val popupVcDelegate = lazy { PopupVc(context) }

    private lateinit var recyclerView: RecyclerView
    private lateinit var progress: View
    private lateinit var adapter: CreateChatAdapter

    private val popupVc
        get() = popupVcDelegate.value

    fun createView(layoutInflater: LayoutInflater, container: ViewGroup?): View {
        val view = layoutInflater.inflate(R.layout.vkim_new_chat, container, false)

        adapter = CreateChatAdapter(callback, context)

        progress = view.findViewById(R.id.vkim_progress)

        recyclerView = view.findViewById<RecyclerView>(R.id.vkim_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            CreateChatDecoration(
                context,
                mapOf(1 to context.getString(R.string.vkim_new_chat_participants))
            )
        )

        updateRecyclerPadding(view.context.resources.configuration)

        return view
    }

    fun hidePopup() {
        // Closes every popup that PopupVc is showing.
        popupVc.common.dismissAll()
    }

    fun showMessage(@StringRes message: Int, onOk: () -> Unit) {
        popupVc.common.showAlertDialog(
            messageRes = message,
            positiveRes = android.R.string.ok,
            onPositive = onOk,
            cancelable = true
        )
    }


    fun onConfigurationChanged(newConfig: Configuration) {
        updateRecyclerPadding(newConfig)
    }

    fun showData(model: Model) {
        // Cancels a pending showLoading task so it cannot hide the list after the data arrives.
        ConcurrentExt.cancelDelayed(lock)
        recyclerView.show()
        progress.hide()
        adapter.setModel(model)
    }

    fun showError(error: Throwable) {
        NotifyIdUtils.showError(error)
    }

    fun destroy() {
        ConcurrentExt.cancelDelayed(lock)
        hidePopup()
    }

    fun showLoading() {
        // The 200 ms delay keeps the list visible during short loads.
        ConcurrentExt.runDelayed(lock, 200L) {
            recyclerView.setInvisible()
            progress.fadeIn()
        }
    }

    fun notifyHeaderChanged() {
        // Redraws only the adapter item at position 0.
        recyclerView.adapter?.notifyItemChanged(0)
    }

    private fun updateRecyclerPadding(newConfig: Configuration) {
        // Centres content on wide screens: at 1000dp the padding is (1000 − 720) / 2 = 140dp per
        // side, and at 600dp it clamps to 0.
        val padding = Screen.dp(Math.max((newConfig.screenWidthDp - 720) / 2, 0))
        recyclerView.setPaddingStart(padding)
        recyclerView.setPaddingEnd(padding)
        // Decorations depend on the list width, so they are recomputed after the padding changes.
        recyclerView.invalidateItemDecorations()
    }
}
