/*
 * Actions the dialog header info component asks its host to perform: deleting or opening a dialog,
 * opening a member profile, changing admin status, showing info, settings or a menu, and pushing
 * updates.
 */
package com.vk.im.ui.components.dialog_header.info;

import android.view.View;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.dialogs.DialogMembersListExt;

public interface DialogHeaderInfoComponentCallback {
    /**
     * Dialog ids are passed as long here, while showMenu takes an int id.
     */
    void deleteDialog(long dialogId);

    void openDialogHistory(long dialogId);

    void openMemberProfile(Member member);

    void setMemberAdmin(Member member, boolean isAdmin);

    void showDialogInfo(DialogExt dialog);

    void showDialogSettings(DialogExt dialog);

    void showMenu(View v, int dialogId, String title);

    void updateDialog(DialogExt dialog);

    void updateMembers(DialogMembersListExt members);
}
