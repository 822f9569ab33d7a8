/*
 * Builds the three header views once, in the constructor, and switches among them by visibility.
 * The info view is added straight into the container, while the actions and edit views each
 * inflate into a stub appended after it. The show methods ignore their animate flag. release hands
 * each view back to its component.
 */
package com.vk.im.ui.components.dialog_header

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.im.ui.components.dialog_header.actions.DialogHeaderActionsComponent
import com.vk.im.ui.components.dialog_header.c.DialogHeaderEditComponent
import com.vk.im.ui.components.dialog_header.info.DialogHeaderInfoComponent

/**
 * The chat header's three faces in [root] (the host's header container): the info (the dialog's
 * name and status) first, then the toolbar over selected messages and the editing one, each
 * inflated into a stub of its own; one shows at a time.
 */
@UiThread
class DialogHeaderVc(
    private val infoComponent: DialogHeaderInfoComponent,
    private val actionsComponent: DialogHeaderActionsComponent,
    private val editComponent: DialogHeaderEditComponent,
    root: View,
    savedInstanceState: Bundle?
) {
    private val infoView: View
    private val actionsView: View
    private val editView: View

    init {
        // root must be a ViewGroup, or this cast throws.
        val parent = root as ViewGroup
        val inflater = LayoutInflater.from(root.context)
        infoView = infoComponent.createView(inflater, parent, null, savedInstanceState)
        // Index 0 places the info view ahead of the two stubs added next.
        parent.addView(infoView, 0)
        // stub first adds a new stub to parent at full width and wrapped height, and the component
        // then inflates its own layout into that stub.
        actionsView = actionsComponent.createView(inflater, parent, stub(parent), savedInstanceState)
        editView = editComponent.createView(inflater, parent, stub(parent), savedInstanceState)
    }

    private fun stub(parent: ViewGroup): ViewStub = ViewStub(parent.context).also {
        parent.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun showInfo(animate: Boolean) = show(infoView)

    fun showActions(animate: Boolean) = show(actionsView)

    fun showEdit(animate: Boolean) = show(editView)

    private fun show(view: View) {
        // The chosen view becomes VISIBLE and the others GONE, so exactly one face shows and the
        // hidden ones take no space; the match is by identity.
        for (v in listOf(infoView, actionsView, editView)) {
            v.visibility = if (v === view) View.VISIBLE else View.GONE
        }
    }

    fun onResume() {}

    fun onStop() {}

    /** The faces' views let go (their components keep their state). */
    fun release() {
        // Each component releases its own view here and stays alive for a later createView.
        infoComponent.destroyView()
        actionsComponent.destroyView()
        editComponent.destroyView()
    }
}
