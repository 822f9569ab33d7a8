/*
 * Gathers launch arguments for ChatFragment through chained setters, most of which write into the
 * inherited args bundle and return the same builder, and then builds the launch intent. Only the
 * standalone choice is kept in a field, and createIntent reads it. Some setters share keys:
 * setOpenMode writes through setPeerId and setDialog writes through setPeerIdChecked, so a later
 * call under the same key replaces the earlier value.
 */
package com.vk.im.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vk.dto.common.Attachment;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.conversations.BotButton;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.ui.p.ImRootBridgeHolder;
import com.vk.im.ui.components.msg_list.MsgListOpenMode;
import com.vk.metrics.eventtracking.VkTracker;
import com.vk.navigation.Navigator;
import com.vk.navigation.NavigatorKeys;

import java.util.ArrayList;
import java.util.List;

public class ChatFragmentBuilder extends Navigator {
    /**
     * Kept outside the args bundle and read only by createIntent; it defaults to false.
     */
    private boolean standalone;

    public ChatFragmentBuilder() {
        super(ChatFragment.class);
        // Every builder starts with bottom navigation turned off, and no setter here turns it back
        // on.
        args.putBoolean("no_bottom_navigation", true);
    }

    public final ChatFragmentBuilder setPeerId(long value) {
        // The long is stored under the encoded open-mode key, not a peer key, so setOpenMode fills
        // the same slot and whichever runs last wins.
        args.putLong(NavigatorKeys.MSG_LIST_OPEN_MODE_ENCODED, value);
        return this;
    }

    public final ChatFragmentBuilder setBotButton(BotButton botButton) {
        args.putParcelable(NavigatorKeys.INLINE_BUTTON, botButton);
        return this;
    }

    public final ChatFragmentBuilder setDialog(DialogExt dialogExt) {
        // The dialog's id goes through the zero check before the whole dialog is stored, so a null
        // dialogExt throws before anything is written.
        setPeerIdChecked(dialogExt.getDialog().getId());
        args.putParcelable(NavigatorKeys.DIALOG_EXT, dialogExt);
        return this;
    }

    public final ChatFragmentBuilder setOpenMode(MsgListOpenMode msgListOpenMode) {
        setPeerId(msgListOpenMode.encode());
        return this;
    }

    public final ChatFragmentBuilder setReferrer(String value) {
        Bundle bundle = args;
        String key = NavigatorKeys.APP_ENTRY_POINT;
        // A null referrer is stored as the string unknown rather than being left absent.
        if (value == null) {
            value = "unknown";
        }
        bundle.putString(key, value);
        return this;
    }

    public final ChatFragmentBuilder setAttaches(ArrayList<? extends Attach> attaches) {
        args.putParcelableArrayList(NavigatorKeys.ATTACHES, attaches);
        return this;
    }

    public final ChatFragmentBuilder setMessageIds(List<Integer> list) {
        // The list is copied because the bundle call needs an ArrayList, so later changes to the
        // caller's list do not reach the arguments.
        args.putIntegerArrayList(NavigatorKeys.FWD_IDS, new ArrayList<>(list));
        return this;
    }

    public final ChatFragmentBuilder setAttachments(Attachment[] attachments) {
        // The attachments that are sent along are the parcelable ones (photos, documents ...).
        android.os.Parcelable[] parcelables = new android.os.Parcelable[attachments.length];
        for (int i = 0; i < attachments.length; i++) {
            // An element that is not Parcelable makes this cast throw ClassCastException, and then
            // the key is never set.
            parcelables[i] = (android.os.Parcelable) attachments[i];
        }
        args.putParcelableArray(NavigatorKeys.ATTACHMENTS, parcelables);
        return this;
    }

    @Override
    public Intent createIntent(Context context) {
        // The base navigator intent goes through the launcher bridge together with the current
        // standalone flag, so enableStandalone or enableClassicMainActivity must be called before
        // this.
        return ImRootBridgeHolder.getBridge().getLauncherBridge().withLauncher(super.createIntent(context), context, this.standalone);
    }

    public final ChatFragmentBuilder setSource(String value) {
        Bundle bundle = args;
        String key = NavigatorKeys.ENTRY_POINT;
        if (value == null) {
            value = "unknown";
        }
        bundle.putString(key, value);
        return this;
    }

    public final ChatFragmentBuilder setPeerIdChecked(int peerId) {
        // Zero is only reported to the tracker as an exception and is not thrown, so the id is
        // still stored: setPeerIdChecked(0) logs the error and writes 0.
        if (peerId == 0) {
            VkTracker vkTracker = VkTracker.INSTANCE;
            StringBuilder sb = new StringBuilder();
            sb.append("Peer id is invalid = ");
            sb.append(peerId);
            vkTracker.logException(new IllegalStateException(sb.toString()));
        }
        args.putInt(NavigatorKeys.DIALOG_ID, peerId);
        return this;
    }

    public final ChatFragmentBuilder setInlineButtonMsgText(String value) {
        args.putString(NavigatorKeys.INLINE_BUTTON_MSG_TEXT, value);
        return this;
    }

    public final ChatFragmentBuilder setHighlight(boolean highlight) {
        args.putBoolean(NavigatorKeys.HIGHLIGHT, highlight);
        return this;
    }

    public final ChatFragmentBuilder setPayload(String value) {
        args.putString(NavigatorKeys.PAYLOAD, value);
        return this;
    }

    public final ChatFragmentBuilder setRef(String value) {
        args.putString(NavigatorKeys.REF, value);
        return this;
    }

    public final ChatFragmentBuilder setRefSource(String value) {
        args.putString(NavigatorKeys.REF_SOURCE, value);
        return this;
    }

    public final ChatFragmentBuilder setText(String value) {
        args.putString(NavigatorKeys.TEXT, value);
        return this;
    }

    public final ChatFragmentBuilder enableStandalone() {
        this.standalone = true;
        return this;
    }

    /** Opens the chat in the app's main activity rather than standalone. */
    public final ChatFragmentBuilder enableClassicMainActivity() {
        this.standalone = false;
        return this;
    }

    public final ChatFragmentBuilder disableReorder() {
        // Writes CAN_REORDER = false, while enableInstant writes a different key, so calling one
        // does not undo the other.
        args.putBoolean(NavigatorKeys.CAN_REORDER, false);
        return this;
    }

    public final ChatFragmentBuilder enableInstant() {
        args.putBoolean(NavigatorKeys.INSTANT, true);
        return this;
    }
}
