/*
 * Adapts the header info view controller's callbacks to the dialog header info component. Most
 * methods forward one to one; the menu, admin and owner handlers first read the current dialog
 * from the component's state and do nothing when it is absent. The owner handler chooses between
 * opening a profile and falling back to the component's eighth action, depending on whether the
 * dialog is a chat, the engine config's restricted flag and the chat settings.
 */
package com.vk.im.ui.components.dialog_header.info;

import android.view.View;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.ChatSettings;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.DialogHeaderInfoVcCallback;

public final class VcCallbackImpl implements DialogHeaderInfoVcCallback {
    private final DialogHeaderInfoComponent component;

    public VcCallbackImpl(DialogHeaderInfoComponent dialogHeaderInfoComponent) {
        this.component = dialogHeaderInfoComponent;
    }

    /**
     * Each numbered action, the header, close and toggle callbacks forward to the component method
     * of the same name with arguments unchanged.
     */
    @Override
    public void onPrimaryAction() {
        this.component.onPrimaryAction();
    }

    @Override
    public void onSecondaryAction() {
        this.component.onSecondaryAction();
    }

    @Override
    public void onThirdAction() {
        this.component.onThirdAction();
    }

    @Override
    public void onFourthAction() {
        this.component.onFourthAction();
    }

    @Override
    public void onFifthAction() {
        this.component.onFifthAction();
    }

    @Override
    public void onSixthAction() {
        this.component.onSixthAction();
    }

    @Override
    public void onSeventhAction() {
        this.component.onSeventhAction();
    }

    @Override
    public void onEighthAction() {
        this.component.onEighthAction();
    }

    @Override
    public void onNinthAction() {
        this.component.onNinthAction();
    }

    @Override
    public void onTenthAction() {
        this.component.onTenthAction();
    }

    @Override
    public void onEleventhAction() {
        this.component.onEleventhAction();
    }

    @Override
    public void onTwelfthAction() {
        this.component.onTwelfthAction();
    }

    @Override
    public void onHeaderAction() {
        this.component.onHeaderAction();
    }

    @Override
    public void onClose() {
        this.component.onClose();
    }

    @Override
    public void onMutedChanged(boolean muted) {
        this.component.onMutedChanged(muted);
    }

    @Override
    public void onArchivedChanged(boolean archived) {
        this.component.onArchivedChanged(archived);
    }

    @Override
    public void onInfoClick() {
        this.component.onInfoClick();
    }

    @Override
    public void onUpdateClick() {
        this.component.onUpdateClick();
    }

    /** The header's call menu: the app places no calls. */
    @Override
    public void onCallClick(boolean isVideo) {
    }

    @Override
    public void onMenuClick(View view, String title) {
        // Uses the id of the dialog held in state when asking for the menu, with the title passed
        // through unchanged.
        Dialog dialog = this.component.getState().getDialog();
        if (dialog != null) {
            this.component.showMenu(view, dialog.getId(), title);
        }
    }

    @Override
    public void onMemberAdminChanged(boolean isAdmin) {
        // Applies the admin change to the dialog's member; if either the dialog or its member is
        // null the change is dropped.
        Dialog dialog = this.component.getState().getDialog();
        if (dialog != null) {
            Member member = dialog.getMember();
            if (member != null) {
                this.component.setMemberAdmin(member, isAdmin);
            }
        }
    }

    @Override
    public void onOwnerClick() {
        Dialog dialog = this.component.getState().getDialog();
        if (dialog != null) {
            // Chats resolve the owner through chat settings; a chat whose settings are null does
            // nothing.
            if (dialog.isChat()) {
                Dialog reloadedDialog = this.component.getState().getDialog();
                if (reloadedDialog == null) {
                    return;
                }
                ChatSettings settings = reloadedDialog.getChatSettings();
                if (settings == null) {
                    return;
                }
                boolean hasOwner = settings.hasOwner();
                // Opens the owner's profile only when the config is not restricted and an owner
                // exists; for example a restricted config with an owner, or an unrestricted one
                // without, falls back to onEighthAction.
                if (!this.component.getEngine().getConfig().isRestricted() && hasOwner) {
                    this.component.openMemberProfile(settings.getOwner());
                } else {
                    this.component.onEighthAction();
                }
                return;
            }
            // Reached only for dialogs that are not chats.
            // Email and unknown members have no profile to open.
            Member member = dialog.getMember();
            // A null member also leads to no profile being opened.
            if (member != null && !member.isEmail() && !member.isUnknown()) {
                this.component.openMemberProfile(member);
            }
        }
    }
}
