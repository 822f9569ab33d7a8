/*
 * Opens the goods mini app and builds the bottom sheet that hosts GoodsPickerView.
 * showPickerDialog makes the view's pick and open-app callbacks dismiss the sheet before they
 * reach the caller. It also routes a cancel to a null result and tears down the view's controllers
 * whenever the dialog is dismissed.
 */
package com.vk.market.picker

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import com.vk.common.links.openMiniApp
import com.vk.common.links.openMiniAppForResult
import com.vk.core.dialogs.bottomsheet.DefaultContentSnapStrategy
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.ui.themes.VKThemeHelper

object GoodsPickerHelper {
    /**
     * Adapts an optional lambda to the sheet-dismiss interface, so a null callback makes the
     * dismissal a no-op.
     */
    class SheetDismissListener(
        private val onSheetDismissed: (() -> Unit)?
    ) : ModalDialogInterface.OnSheetDismissListener {
        override fun onDismiss(sheet: ModalBottomSheet) {
            onSheetDismissed?.invoke()
        }
    }

    private class DismissListener(
        private val onDismissCallback: (() -> Unit)?
    ) : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface?) {
            onDismissCallback?.invoke()
        }
    }

    /**
     * Reports a cancel through the same callback as a pick, with null as the item, so callers must
     * treat null as no selection.
     */
    class CancelListener(
        private val onResult: (item: Any?) -> Unit
    ) : ModalDialogInterface.OnCancelListener {
        override fun onCancel() {
            onResult(null)
        }
    }

    /**
     * Shared by both launch methods, so the mini app opens at the same URI either way.
     */
    private val APP_URI = Uri.parse("vk.com/ae_app#selection-list")

    fun openApp(context: Context) {
        openMiniApp(context, "ae_app", APP_URI)
    }

    /**
     * Passes requestCode on so the caller can match the result that comes back to the activity.
     */
    fun openAppInActivity(activity: Activity, requestCode: Int) {
        openMiniAppForResult(activity, "ae_app", APP_URI, requestCode = requestCode)
    }

    fun showPickerDialog(
        context: Context,
        resultListener: (item: Any?) -> Unit,
        openMiniAppListener: () -> Unit,
        selectPickTab: Boolean = false,
        @StringRes titleRes: Int = R.string.market_picker_title,
        onSheetDismiss: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): ModalBottomSheet {
        // Wraps the given context in the current theme. With selectPickTab set, the view switches
        // to its second page before the sheet is shown.
        val view = GoodsPickerView(ContextThemeWrapper(context, VKThemeHelper.themeRes())).apply {
            if (selectPickTab) {
                selectPickTab()
            }
        }
        val cancelListener = CancelListener(resultListener)
        val dialog = ModalBottomSheet.Builder(context)
            .setTitle(titleRes)
            .setCustomView(view)
            .setSnapStrategy(DefaultContentSnapStrategy())
            .setCancelable(true)
            .setOnSheetDismissListener(SheetDismissListener(onSheetDismiss))
            .setOnDismissListener(DismissListener {
                // Runs on every dismissal, whether it comes from a pick, the open-app action or a
                // cancel. Controllers are destroyed before the caller's onDismiss runs.
                view.destroyControllers()
                onDismiss?.invoke()
            })
            .setDraggable(false)
            .setOnCancelListener(cancelListener)
            .build()
        // Assigned after build because the lambdas need the dialog in order to dismiss it.
        // Dismissal comes before the result, so the sheet is already closing when the caller
        // reacts.
        view.pickListener = {
            dialog.dismiss()
            resultListener.invoke(it)
        }

        view.openMarketAppListener = {
            dialog.dismiss()
            openMiniAppListener.invoke()
        }

        return dialog
    }
}
