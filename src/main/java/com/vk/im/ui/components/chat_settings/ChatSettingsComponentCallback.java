/*
 * Notifications from the chat settings component to its host: updated dialog data, loaded members,
 * an edited title, and clicks on leave, delete, mute and edit.
 */
package com.vk.im.ui.components.chat_settings;

import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.dialogs.DialogMembersList;

public interface ChatSettingsComponentCallback {
    void onDialogUpdated(DialogExt dialogExt);

    void onMembersLoaded(DialogMembersList dialogMembersList);

    void onLeaveClick();

    void onDeleteClick();

    void onMuteClick();

    void onEditClick();

    void onTitleChanged(String title);
}
