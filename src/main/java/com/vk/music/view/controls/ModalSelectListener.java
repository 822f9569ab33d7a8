/*
 * Stateless singleton click listener for a modal bottom-sheet dialog that forwards the selected
 * item index to ControlsHolder.onModalItemSelected.
 */
package com.vk.music.view.controls;

import com.vk.core.dialogs.bottomsheet.ModalDialogInterface;

public final class ModalSelectListener implements ModalDialogInterface.OnClickListener {
    public static final ModalSelectListener INSTANCE = new ModalSelectListener();

    private ModalSelectListener() {

    }

    @Override
    public final void onClick(final int which) {
        ControlsHolder.onModalItemSelected(which);
    }
}
