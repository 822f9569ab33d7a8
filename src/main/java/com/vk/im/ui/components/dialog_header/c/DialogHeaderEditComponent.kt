/*
 * Builds the dialog header's edit view by creating a DialogHeaderEditVc in onCreateView and
 * releasing it in onDestroyView. Closing the view controller reaches CloseCallback, which passes
 * the event on to whatever callback the owner has set.
 */
package com.vk.im.ui.components.dialog_header.c

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.im.ui.q.Component
import com.vk.im.ui.q.h.d.a.DialogHeaderEditVc
import com.vk.im.ui.q.h.d.a.DialogHeaderEditVcCallback

@UiThread
class DialogHeaderEditComponent : Component() {
    /**
     * Set by the owner. If it is null when the view closes, the close is dropped.
     */
    var callback: DialogHeaderEditComponentCallback? = null

    private var viewController: DialogHeaderEditVc? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        stub: ViewStub?,
        savedInstanceState: Bundle?
    ): View {
        // The component keeps this controller so onDestroyView can dispose it; a second
        // onCreateView replaces it without disposing the first.
        val viewController = DialogHeaderEditVc(parent, stub)
        this.viewController = viewController
        // CloseCallback is an inner class, so it reads the component's callback at close time and
        // picks up later changes.
        viewController.callback = CloseCallback()
        return viewController.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewController?.dispose()
        // Clearing the field makes a repeated onDestroyView skip dispose.
        viewController = null
    }

    inner class CloseCallback : DialogHeaderEditVcCallback {
        override fun onClose() {
            callback?.onEditComplete()
        }
    }
}
