/*
 * Holds the mutable view state of the dialog header actions component: the current dialog id, a
 * map of loaded dialogs, the selected messages, a member and a set of flags. The current dialog is
 * not stored by itself but looked up from the map by id, so the id and the map must both be set
 * for it to resolve.
 */
package com.vk.im.ui.components.dialog_header.actions;

import androidx.annotation.UiThread;

import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;

import java.util.List;

import java.util.Collections;

@UiThread
public final class State {
    private boolean deleteForAll;
    private int dialogId;
    /**
     * Starts empty, so the current dialog cannot resolve until setDialogs supplies a map holding
     * dialogId.
     */
    private EntityIntMap<Dialog> dialogs = new EntityIntMap<>();
    private boolean loaded;
    /**
     * Starts as an empty member rather than null.
     */
    private Member member = Member.Companion.empty();
    private boolean membersLoaded;
    /**
     * Starts as an immutable empty list; setMsgs replaces the reference rather than adding to it.
     */
    private List<? extends Msg> msgs = Collections.emptyList();
    /**
     * Notifications, visibility and writability start enabled; the other flags start false.
     */
    private boolean notificationsOn = true;
    private boolean pinned;
    private boolean visible = true;
    private boolean writable = true;

    public final Member getMember() {
        return this.member;
    }

    public final void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public final void setDialogs(EntityIntMap<Dialog> entityIntMap) {
        this.dialogs = entityIntMap;
    }

    public final void setMember(Member member) {
        this.member = member;
    }

    public final void setMsgs(List<? extends Msg> list) {
        this.msgs = list;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setMembersLoaded(boolean membersLoaded) {
        this.membersLoaded = membersLoaded;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setNotificationsOn(boolean notificationsOn) {
        this.notificationsOn = notificationsOn;
    }

    public final boolean isMembersLoaded() {
        return this.membersLoaded;
    }

    /**
     * Looks the dialog up by dialogId in the dialogs map, so the result changes whenever either
     * field is replaced.
     */
    public final Dialog getCurrentDialog() {
        return this.dialogs.getValue(this.dialogId);
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public final int getDialogId() {
        return this.dialogId;
    }

    public final void setDeleteForAll(boolean deleteForAll) {
        this.deleteForAll = deleteForAll;
    }

    public final EntityIntMap<Dialog> getDialogs() {
        return this.dialogs;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public final void setWritable(boolean writable) {
        this.writable = writable;
    }

    public final boolean isNotificationsOn() {
        return this.notificationsOn;
    }

    /**
     * Narrows the stored wildcard list to List<Msg> with an unchecked cast, returning the same
     * list instance that was set.
     */
    public final List<Msg> getMsgs() {
        return (List<Msg>) this.msgs;
    }

    public final boolean isWritable() {
        return this.writable;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final boolean isDeleteForAll() {
        return this.deleteForAll;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }
}
