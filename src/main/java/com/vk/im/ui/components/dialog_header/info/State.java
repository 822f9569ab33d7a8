/*
 * Holds the mutable view state of the dialog header info component: the dialog id and its cached
 * value, profile info, typing entries, the background sync state, a UI delegate and display flags.
 * Getters such as getDialogExt and hasContent derive values from several fields at once, so they
 * reflect whatever was last set. Defaults leave the header expanded and disconnected, with empty
 * collections and every other flag false.
 */
package com.vk.im.ui.components.dialog_header.info;

import com.vk.im.engine.models.EntityValue;
import com.vk.im.engine.models.EntityWithId;
import com.vk.im.engine.models.ImBgSyncState;
import com.vk.im.engine.models.ProfilesInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.ui.components.common.DialogActionsUiDelegate;

import java.util.ArrayList;
import java.util.List;

public final class State {
    private boolean archived;
    private boolean canLoadMore;
    /**
     * Starts as an empty mutable list; setComposing replaces the reference.
     */
    private List<MsgComposing> composing = new ArrayList<>();
    private int dialogId;
    private EntityValue<Dialog> dialogValue = new EntityValue<>();
    private boolean dimmed;
    private boolean expanded = true;
    private boolean fullyLoaded;
    private boolean muted;
    private ProfilesInfo profilesInfo = new ProfilesInfo();
    private boolean ready;
    private boolean synced;
    /**
     * Sync starts DISCONNECTED, which VcUtils.toRefreshInfo maps through its default branch to the
     * disconnected refresh state.
     */
    private ImBgSyncState syncState = ImBgSyncState.DISCONNECTED;
    /**
     * Stays null until setUiDelegate is called, so getUiDelegate returns null before then.
     */
    private DialogActionsUiDelegate uiDelegate;
    private boolean counterVisible;

    public final void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public final void setDialogValue(EntityValue<Dialog> entityValue) {
        this.dialogValue = entityValue;
    }

    public final void setSyncState(ImBgSyncState imBgSyncState) {
        this.syncState = imBgSyncState;
    }

    public final void setProfilesInfo(ProfilesInfo profilesInfo) {
        this.profilesInfo = profilesInfo;
    }

    public final void setUiDelegate(DialogActionsUiDelegate dialogActionsUiDelegate) {
        this.uiDelegate = dialogActionsUiDelegate;
    }

    public final void setComposing(List<MsgComposing> list) {
        this.composing = list;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }

    public final boolean isMuted() {
        return this.muted;
    }

    public final DialogActionsUiDelegate getUiDelegate() {
        return this.uiDelegate;
    }

    public final void setArchived(boolean archived) {
        this.archived = archived;
    }

    public final List<MsgComposing> getComposing() {
        return this.composing;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Returns whatever dialogValue currently holds; callers such as VcCallbackImpl check the
     * result for null.
     */
    public final Dialog getDialog() {
        return this.dialogValue.getValue();
    }

    public final void setSynced(boolean synced) {
        this.synced = synced;
    }

    public final DialogExt getDialogExt() {
        // Builds a new DialogExt on every call, pairing dialogId with the current cached dialog
        // and the profilesInfo held here.
        return new DialogExt(new EntityWithId<Dialog>(this.dialogId, this.dialogValue.getValue(), false), this.profilesInfo);
    }

    public final void setCounterVisible(boolean counterVisible) {
        this.counterVisible = counterVisible;
    }

    public final int getDialogId() {
        return this.dialogId;
    }

    public final void setFullyLoaded(boolean fullyLoaded) {
        this.fullyLoaded = fullyLoaded;
    }

    public final EntityValue<Dialog> getDialogValue() {
        return this.dialogValue;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final ProfilesInfo getProfilesInfo() {
        return this.profilesInfo;
    }

    public final void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public final void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public final boolean isFullyLoaded() {
        return this.fullyLoaded;
    }

    public final ImBgSyncState getSyncState() {
        return this.syncState;
    }

    public final boolean isDimmed() {
        return this.dimmed;
    }

    public final boolean isArchived() {
        return this.archived;
    }

    /**
     * A dialogId of 0 counts as unset; any other value, negatives included, counts as set.
     */
    public final boolean hasDialogId() {
        return this.dialogId != 0;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final boolean isSynced() {
        return this.synced;
    }

    public final boolean isCounterVisible() {
        return this.counterVisible;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final boolean hasContent() {
        // True when the cached dialog value is invalid or the profile info reports missed or
        // expired entries.
        return this.dialogValue.isInvalid() || this.profilesInfo.hasMissedOrExpired();
    }

    public final boolean isCanLoadMore() {
        return this.canLoadMore;
    }
}
