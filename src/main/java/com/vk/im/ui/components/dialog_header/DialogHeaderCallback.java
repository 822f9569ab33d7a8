/*
 * Hooks the dialog header calls on its host. DialogHeaderController calls onEmptyMessages whenever
 * it is handed an empty message list, and onEditFinished whenever an edit ends or is cancelled.
 */
package com.vk.im.ui.components.dialog_header;

import androidx.annotation.NonNull;

import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.dialogs.DialogMembersListExt;
import com.vk.im.engine.models.messages.Msg;

public interface DialogHeaderCallback
{
    void onTitleTapped();
    void onEmptyMessages();
    void onEditFinished();
    void onDialogClick(@NonNull DialogExt dialogExt);
    void onMembersClick(@NonNull DialogMembersListExt membersExt);
    void onMessageClick(@NonNull Msg msg);
}
