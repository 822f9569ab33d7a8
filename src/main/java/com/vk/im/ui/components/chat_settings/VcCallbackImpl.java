package com.vk.im.ui.components.chat_settings;

import androidx.annotation.UiThread;

import com.vk.im.engine.models.dialogs.DialogMember;
import com.vk.im.ui.components.chat_settings.vc.ChatSettingsVcCallback;
import com.vk.im.ui.components.common.AvatarAction;

/**
 * Relays every view event unchanged to ChatSettingsComponent on the UI thread, keeping the view
 * controller apart from the component.
 */
@UiThread
public final class VcCallbackImpl implements ChatSettingsVcCallback {
    private final ChatSettingsComponent component;

    /**
     * All calls go to this component; it must not be null.
     */
    public VcCallbackImpl(ChatSettingsComponent component) {
        this.component = component;
    }

    @Override
    public void onAddMembers() {
        component.onAddMembers();
    }

    @Override
    public void onMemberSelected(DialogMember dialogMember) {
        component.onMemberSelected(dialogMember);
    }

    @Override
    public void onAvatarAction(AvatarAction avatarAction) {
        component.onAvatarAction(avatarAction);
    }

    @Override
    public void onTitleEdited(String newTitle) {
        component.onTitleEdited(newTitle);
    }

    @Override
    public void onMuteSet(boolean isMute, long untilSec) {
        // untilSec is passed on unchanged; its meaning is set by the component.
        component.onMuteSet(isMute, untilSec);
    }

    @Override
    public void onOpenMenu() {
        component.onOpenMenu();
    }

    @Override
    public void onMemberRemoved(DialogMember dialogMember) {
        component.onMemberRemoved(dialogMember);
    }

    @Override
    public void onAvatarActionSelected(AvatarAction action) {
        component.onAvatarActionSelected(action);
    }

    @Override
    public void onDescriptionEdited(String description) {
        component.onDescriptionEdited(description);
    }

    @Override
    public void onLeave() {
        component.onLeave();
    }

    @Override
    public void onNameEdited(String newName) {
        component.onNameEdited(newName);
    }

    @Override
    public void onSearch() {
        component.onSearch();
    }

    @Override
    public void onInvite() {
        component.onInvite();
    }

    @Override
    public void onBlock() {
        component.onBlock();
    }

    @Override
    public void onSettingsOpen() {
        component.onSettingsOpen();
    }

    @Override
    public void onNotificationsToggle() {
        component.onNotificationsToggle();
    }

    @Override
    public void onReport() {
        component.onReport();
    }

    @Override
    public void onPin() {
        component.onPin();
    }

    @Override
    public void onShare() {
        component.onShare();
    }

    @Override
    public void onClearHistory() {
        component.onClearHistory();
    }

    @Override
    public void onArchive() {
        component.onArchive();
    }

    @Override
    public void onDelete() {
        component.onDelete();
    }

    @Override
    public void onCopyLink() {
        component.onCopyLink();
    }

    @Override
    public void onHide() {
        component.onHide();
    }

    @Override
    public void onStatusChange() {
        component.onStatusChange();
    }

    @Override
    public void onExport() {
        component.onExport();
    }
}
