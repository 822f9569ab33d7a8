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

    private var builder = CustomisableModalBottomSheet.Builder()
    internal var cancelable = true
    internal var behavior: CustomisableBottomSheetBehavior? = null
    internal var onConfigurationChanged: ((Configuration?) -> Unit)? = null
    internal var dismissListener: DialogInterface.OnDismissListener? = null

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

    open fun show(activity: AppCompatActivity, tag: String): CustomisableModalBottomSheet {
        val sheet = CustomisableModalBottomSheet()
        sheet.controller = this
        sheet.builder = builder
        activity.supportFragmentManager.beginTransaction().add(sheet, tag).commitAllowingStateLoss()
        return sheet
    }
}
