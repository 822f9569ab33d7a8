/*
 * Collects the settings of a modal bottom sheet (cancelable, theme, behavior, drag, listeners) and
 * shows it by adding a new CustomisableModalBottomSheet fragment. The sheet reads these fields in
 * its onStart, when it builds its dialog, so most setters only count if called before then.
 * setDraggable alone also reaches a sheet that is already shown. Subclasses supply createView,
 * which the sheet calls once per dialog.
 */
package com.vk.core.dialogs.bottomsheet.modal.controller

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.vk.core.dialogs.bottomsheet.modal.CustomisableModalBottomSheet
import com.vk.core.dialogs.bottomsheet.modern.impl.CustomisableBottomSheetBehavior
import com.vk.core.fragments.FragmentImpl

/** Builds the view of a modal bottom sheet and shows the sheet with its settings. */
abstract class BaseModalBottomSheetController {

    /**
     * Handed by reference to each sheet that show makes.
     */
    private var builder = CustomisableModalBottomSheet.Builder()
    internal var cancelable = true
    internal var behavior: CustomisableBottomSheetBehavior? = null
    internal var onConfigurationChanged: ((Configuration?) -> Unit)? = null
    internal var dismissListener: DialogInterface.OnDismissListener? = null
    internal var cancelListener: DialogInterface.OnCancelListener? = null
    internal var keyListener: DialogInterface.OnKeyListener? = null
    internal var theme = 0
    internal var draggable = true
    /**
     * The sheet from the most recent show.
     */
    private var sheet: CustomisableModalBottomSheet? = null

    /**
     * Called from the sheet's onStart with a null container and no saved state; the returned view
     * becomes the dialog's content.
     */
    abstract fun createView(impl: FragmentImpl, inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    fun setBuilder(builder: CustomisableModalBottomSheet.Builder) {
        this.builder = builder
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setBehavior(behavior: CustomisableBottomSheetBehavior) {
        this.behavior = behavior
    }

    fun setOnConfigurationChanged(listener: (Configuration?) -> Unit) {
        onConfigurationChanged = listener
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) {
        cancelListener = listener
    }

    fun setOnKeyListener(listener: DialogInterface.OnKeyListener) {
        keyListener = listener
    }

    /** The style of the sheet's dialog (0: the app's). */
    fun setTheme(theme: Int) {
        this.theme = theme
    }

    /** Whether the sheet follows a drag (off while another screen, voice input, is over it). */
    fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
        // Reaches the sheet of the last show, if there is one; the stored flag covers sheets shown
        // later.
        sheet?.setDraggable(draggable)
    }

    /**
     * Each call makes a new sheet, so showing twice adds two fragments under the same tag.
     * commitAllowingStateLoss lets the add run even after the activity has saved its state.
     */
    open fun show(activity: AppCompatActivity, tag: String): CustomisableModalBottomSheet {
        val sheet = CustomisableModalBottomSheet()
        sheet.controller = this
        sheet.builder = builder
        this.sheet = sheet
        activity.supportFragmentManager.beginTransaction().add(sheet, tag).commitAllowingStateLoss()
        return sheet
    }

    /** Shows the sheet under its controller's class name. */
    fun show(activity: AppCompatActivity): CustomisableModalBottomSheet = show(activity, javaClass.simpleName)
}
