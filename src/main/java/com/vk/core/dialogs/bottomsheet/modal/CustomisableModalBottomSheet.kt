/*
 * Hosts a controller's view in a bottom sheet dialog whose lifetime follows a fragment. The
 * controller adds the fragment. onStart builds the dialog once from the controller's settings and
 * shows it, and dismissing the dialog removes the fragment again. The builder's state listener
 * hears every settled state of the sheet. onDestroy takes the dialog down quietly so that removal
 * does not loop back into the dismiss path.
 */
package com.vk.core.dialogs.bottomsheet.modal

import android.content.res.Configuration
import android.view.View
import com.vk.core.dialogs.bottomsheet.modal.controller.BaseModalBottomSheetController
import com.vk.core.dialogs.bottomsheet.modern.impl.CustomisableBottomSheetDialog
import com.vk.core.fragments.FragmentImpl

/**
 * A modal bottom sheet: a fragment without a view of its own that shows its controller's view in
 * a bottom sheet dialog while it is added, and goes when the dialog is dismissed.
 */
class CustomisableModalBottomSheet : FragmentImpl() {

    /** Told of each settled state of the sheet (5: hidden). */
    interface StateListener {
        fun onStateChanged(bottomSheet: CustomisableBottomSheetDialog, sheetView: View, newState: Int)
    }

    /** What a sheet is built with besides its controller. */
    class Builder {
        /**
         * Read each time the dialog reports a state, so a listener set after the dialog is built
         * is still called.
         */
        var stateListener: StateListener? = null
            private set

        fun setStateListener(listener: StateListener?): Builder {
            stateListener = listener
            return this
        }
    }

    /**
     * Set by the controller's show before the add is committed; onStart closes the sheet when it
     * is null.
     */
    internal var controller: BaseModalBottomSheetController? = null
    internal var builder: Builder = Builder()
    /**
     * Built on the first onStart, reused by later ones and cleared in onDestroy.
     */
    private var dialog: CustomisableBottomSheetDialog? = null
    private var contentView: View? = null

    /** What builds the sheet's view and holds its settings. */
    fun getController(): BaseModalBottomSheetController? = controller

    /** Opens the sheet to its full height. */
    fun expand() {
        // Does nothing until onStart has built the dialog.
        dialog?.behavior?.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
    }

    /** Measures and lays out the sheet's view again (its toolbar or content changed height). */
    fun updateLayout() {
        contentView?.requestLayout()
    }

    /**
     * Lets the controller's setDraggable reach a dialog that is already showing.
     */
    internal fun setDraggable(draggable: Boolean) {
        dialog?.behavior?.isDraggable = draggable
    }

    override fun onStart() {
        super.onStart()
        val controller = controller
        if (controller == null) {
            // Recreated by the system without its controller: nothing to show.
            close()
            return
        }
        // Only the first onStart builds the dialog; after a stop and a start, the same dialog with
        // the same content view is shown again.
        val dialog = dialog ?: CustomisableBottomSheetDialog(requireContext(), controller.behavior, controller.theme) { sheet, view, state ->
            builder.stateListener?.onStateChanged(sheet, view, state)
        }.also { dialog ->
            dialog.setContentView(controller.createView(this, layoutInflater, null, null).also { contentView = it })
            dialog.setCancelable(controller.cancelable)
            // Set after the dialog's constructor has copied the behavior's own isDraggable, so the
            // controller's flag wins.
            dialog.behavior.isDraggable = controller.draggable
            dialog.setOnCancelListener(controller.cancelListener)
            dialog.setOnKeyListener(controller.keyListener)
            // Runs however the dialog closes; the isAdded check keeps the removal from running on
            // a fragment the manager no longer holds.
            dialog.setOnDismissListener {
                controller.dismissListener?.onDismiss(it)
                if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }
            this.dialog = dialog
        }
        dialog.show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller?.onConfigurationChanged?.invoke(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is dropped first so that this dismiss neither calls the controller's
        // dismiss listener nor commits a second removal of a fragment already being destroyed.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = null
    }

    /** Closes the sheet (its dismiss listener runs). */
    fun close() {
        // With a dialog, the removal goes through its dismiss listener; before onStart has built
        // one, the fragment is removed directly.
        val dialog = dialog
        if (dialog != null) {
            dialog.dismiss()
        } else if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
