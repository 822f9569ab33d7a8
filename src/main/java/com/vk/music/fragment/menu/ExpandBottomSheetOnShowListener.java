/*
 * Opens a bottom sheet dialog fully expanded as soon as it is shown. attach installs the listener
 * on a dialog and returns that same dialog for chaining; onShow then looks up the sheet's frame
 * and sets its behavior state.
 */
package com.vk.music.fragment.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vk.medianative.R;

public class ExpandBottomSheetOnShowListener implements DialogInterface.OnShowListener {

    public static Dialog attach(Dialog dialog) {
        dialog.setOnShowListener(new ExpandBottomSheetOnShowListener());
        return dialog;
    }

    public void onShow(DialogInterface dialog) {
        // The cast throws ClassCastException if the dialog is not a BottomSheetDialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog
                .findViewById(R.id.design_bottom_sheet);
        // When the sheet view cannot be found, the dialog keeps its default state.
        if (bottomSheet != null) {
            // State 3 is BottomSheetBehavior.STATE_EXPANDED.
            BottomSheetBehavior.from(bottomSheet).setState(3);
        }
    }
}
