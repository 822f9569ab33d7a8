/*
 * Builds a vertical list from the given adapters, merged in the order given, inside a bottom sheet
 * dialog. It keeps that dialog so the sheet can be closed from outside.
 */
package com.vk.music.bottomsheets

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.vk.lists.MergedAdapter

/** Shows the adapters one under the other in a sheet; [dismissAction] runs once the sheet is gone. */
class MusicBottomSheetDisplayer(
    private val adapters: List<RecyclerView.Adapter<*>>,
    private val dismissAction: () -> Unit = {}
) {

    // Set by show and cleared by the dialog's dismiss listener, so isShowing turns false and
    // dismiss does nothing once the sheet is closed.
    private var dialog: BottomSheetDialog? = null

    val isShowing: Boolean get() = dialog?.isShowing == true

    fun show(activity: AppCompatActivity, tag: String) {
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = MergedAdapter.of(*adapters.toTypedArray())
            this.tag = tag
        }
        dialog = BottomSheetDialog(activity).apply {
            setContentView(list)
            setOnDismissListener(DialogInterface.OnDismissListener {
                dialog = null
                dismissAction()
            })
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
