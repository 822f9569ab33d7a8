/*
 * Bridges the chat settings view controller to ChatSettingsComponent. Each view event goes
 * unchanged to the component method of the same name, and this class adds no logic, checks or
 * state of its own. The UiThread annotation marks every call as expected on the main thread, where
 * the component receives it.
 */
package com.vk.im.ui.components.chat_settings;

import androidx.annotation.UiThread;

import com.vk.im.engine.models.dialogs.DialogMember;
import com.vk.im.ui.components.chat_settings.vc.ChatSettingsVcCallback;
import com.vk.im.ui.components.common.AvatarAction;

@UiThread
public final class VcCallbackImpl implements ChatSettingsVcCallback {
    /**
     * The single receiver of every forwarded event, fixed at construction. Any behaviour change
     * belongs in the component, not here.
     */
    private final ChatSettingsComponent component;

    public VcCallbackImpl(ChatSettingsComponent component) {
        this.component = component;
    }

    @Override
    public void onAvatarClick() {
        component.onAvatarClick();
    }

    @Override
    public void onAvatarActionClick(AvatarAction action) {
        // The chosen action (gallery, camera or remove) is passed as is. The component decides how
        // to carry it out.
        component.onAvatarActionClick(action);
    }

    @Override
    public void onChangeAvatarCancel(AvatarAction action) {
        // The cancel event carries the same action, so the component knows which avatar change was
        // abandoned.
        component.onChangeAvatarCancel(action);
    }

    @Override
    public void onTitleChange(String title) {
        component.onTitleChange(title);
    }

    @Override
    public void onTitleSubmit(String title) {
        // Kept as a separate call from onTitleChange, so the component receives both the edit
        // events and the submit event.
        component.onTitleSubmit(title);
    }

    @Override
    public void onChangeTitleCancel() {
        component.onChangeTitleCancel();
    }

    @Override
    public void onNotificationsChange(boolean enabled, long dndFor) {
        // dndFor is passed on unchanged; its meaning is set by the component.
        component.onNotificationsChange(enabled, dndFor);
    }

    @Override
    public void onAddMemberClick() {
        component.onAddMemberClick();
    }

    @Override
    public void onMemberClick(DialogMember dialogMember) {
        component.onMemberClick(dialogMember);
    }

    @Override
    public void onKickSubmit(DialogMember dialogMember) {
        // The member to kick is passed through. The matching cancel call carries no member.
        component.onKickSubmit(dialogMember);
    }

    @Override
    public void onKickCancel() {
        component.onKickCancel();
    }

    @Override
    public void onInviteCancel() {
        component.onInviteCancel();
    }

    @Override
    public void onAttachesClick() {
        component.onAttachesClick();
    }

    @Override
    public void onSearchClick() {
        component.onSearchClick();
    }

    @Override
    public void onPinnedMsgClick() {
        component.onPinnedMsgClick();
    }

    @Override
    public void onInviteLinkClick() {
        component.onInviteLinkClick();
    }

    @Override
    public void onLinkClick(String link) {
        // The link text is forwarded as received, with no parsing or checking at this layer.
        component.onLinkClick(link);
    }

    @Override
    public void onMentionsClick() {
        component.onMentionsClick();
    }

    @Override
    public void onAllMembersClick() {
        component.onAllMembersClick();
    }

    @Override
    public void onChatInfoClick() {
        component.onChatInfoClick();
    }

    @Override
    public void createCasperChat() {
        component.createCasperChat();
    }

    @Override
    public void onLeaveSubmit() {
        // Leave, return and clear each come as a submit and cancel pair. Both outcomes reach the
        // component so it can close its confirmation.
        component.onLeaveSubmit();
    }

    @Override
    public void onLeaveCancel() {
        component.onLeaveCancel();
    }

    @Override
    public void onReturnClick() {
        component.onReturnClick();
    }

    @Override
    public void onReturnCancel() {
        component.onReturnCancel();
    }

    @Override
    public void onClearSubmit() {
        component.onClearSubmit();
    }

    @Override
    public void onClearCancel() {
        component.onClearCancel();
    }
}
