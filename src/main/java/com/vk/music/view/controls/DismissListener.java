/*
 * Dialog dismiss listener that forwards the dismissed dialog, together with the tag given at
 * construction, to ControlsHolder.onDialogDismissed.
 */
package com.vk.music.view.controls;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    private final String tag;

    public DismissListener(String tag) {
        this.tag = tag;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        ControlsHolder.onDialogDismissed(tag, dialog);
    }
}
