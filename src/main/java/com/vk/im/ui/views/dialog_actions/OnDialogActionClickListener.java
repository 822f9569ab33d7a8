package com.vk.im.ui.views.dialog_actions;

import com.vk.im.ui.components.common.DialogAction;

/**
 * Слушатель нажатий на кнопки действий диалога
 */
public interface OnDialogActionClickListener {
    /**
     * Слушатель действий.
     *
     * @param action нажатое действие
     */
    void onDialogActionClick(DialogAction action);
}
