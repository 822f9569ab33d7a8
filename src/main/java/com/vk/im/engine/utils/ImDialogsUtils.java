/*
 * Builds a Dialog model from a stored dialog record and converts between dialog ids and peer or
 * member ids. createDialog prefers locally recorded values over server ones and drops mention and
 * expiring message ids that are already read. The id helpers rely on fixed int ranges: 0 is
 * unknown, -1999999999 to -1 are groups, -2000000000 and below are emails, 1 to 1899999999 are
 * users, 1900000001 to 1999999999 are contacts, and getPeerTypeByDialogId treats the remaining
 * positive ids as chats. The converters switch on the type these ranges give.
 */
package com.vk.im.engine.utils;

import com.vk.im.engine.internal.storage.models.DialogStorageModel;
import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.MsgRequestStatus;
import com.vk.im.engine.models.PeerType;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.conversations.PushSettings;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogTheme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/**
 * Различные утилитные методы для работы с диалогами
 */

public final class ImDialogsUtils {
    public static final ImDialogsUtils instance = new ImDialogsUtils();

    private ImDialogsUtils() {
    }

    /**
     * Copies fields from the storage model into a new Dialog, falling back to the default weight
     * and theme when null is passed. Read state uses the local copy only when it is ahead of the
     * server one; otherwise the server values are kept.
     */
    public final Dialog createDialog(DialogStorageModel dialogStorage, Weight dialogWeight, DialogTheme theme) {
        // Example: server read-till 100 and local read-till 105 give true, so the dialog gets
        // read-till 105 and the local unread count.
        boolean hasLocalReadUpdates = dialogStorage.getReadTillInMsgVkIdLocal() > dialogStorage.getReadTillInMsgVkId();
        // Есть ли упоминания, уже прочитанные локально
        boolean containsLocalMentions = false;
        // The scan is skipped when the local read-till is not ahead, since then no mention can
        // have been read only locally; it stops at the first id at or below the local read-till.
        if (hasLocalReadUpdates) {
            Iterable mentionMsgVkIds = dialogStorage.getUnreadMentionMsgVkIds();
            Iterator it = mentionMsgVkIds.iterator();
            while (it.hasNext()) {
                if (((Number) it.next()).intValue() <= dialogStorage.getReadTillInMsgVkIdLocal()) {
                    containsLocalMentions = true;
                    break;
                }
            }
        }
        // Есть ли исчезающие сообщения, уже прочитанные локально
        boolean containsLocalExpires = false;
        // Same check for expiring messages; its result picks which read-till the expire ids are
        // filtered against below.
        if (hasLocalReadUpdates) {
            Iterable expireIds = dialogStorage.getExpireMsgVkIds();
            Iterator it2 = expireIds.iterator();
            while (it2.hasNext()) {
                if (((Number) it2.next()).intValue() <= dialogStorage.getReadTillInMsgVkIdLocal()) {
                    containsLocalExpires = true;
                    break;
                }
            }
        }
        Dialog dialog = new Dialog();
        dialog.setId(dialogStorage.getId());
        dialog.setType(dialogStorage.getType());
        dialog.setReadTillInMsgVkId(hasLocalReadUpdates ? dialogStorage.getReadTillInMsgVkIdLocal() : dialogStorage.getReadTillInMsgVkId());
        dialog.setReadTillOutMsgVkId(dialogStorage.getReadTillOutMsgVkId());
        dialog.setLastMsgVkId(dialogStorage.getLastMsgVkId());
        dialog.countUnread = hasLocalReadUpdates ? dialogStorage.getCountUnreadLocal() : dialogStorage.getCountUnread();
        // Local push settings win over server ones, and the same lookup is repeated for the sound
        // flag.
        PushSettings pushSettings = dialogStorage.getPushSettingsLocal();
        if (pushSettings == null) {
            pushSettings = dialogStorage.getPushSettingsServer();
        }
        dialog.notificationsDisabledUntil = pushSettings.getDisabledUntil();
        pushSettings = dialogStorage.getPushSettingsLocal();
        if (pushSettings == null) {
            pushSettings = dialogStorage.getPushSettingsServer();
        }
        dialog.notificationsIsUseSound = pushSettings.getUseSound();
        if (dialogWeight == null) {
            dialogWeight = Weight.Companion.getDefault();
        }
        dialog.setWeight(dialogWeight);
        dialog.setWritePermission(dialogStorage.getWritePermission());
        dialog.setCanSendMoney(dialogStorage.getCanSendMoney());
        dialog.setCanReceiveMoney(dialogStorage.getCanReceiveMoney());
        dialog.setPinnedMsg(dialogStorage.getPinnedMsg());
        dialog.setPinnedMsgVisible(dialogStorage.isPinnedMsgVisible());
        dialog.setDraftMsg(dialogStorage.getDraftMsg());
        dialog.setBar(dialogStorage.getBar());
        dialog.setChatSettings(dialogStorage.getChatSettings());
        if (theme == null) {
            theme = DialogTheme.DEFAULT;
        }
        dialog.setTheme(theme);
        // The theme id comes from the chosen theme, so passing null yields the default theme's id.
        dialog.setThemeId(dialog.getTheme().getId());
        dialog.setKeyboard(dialogStorage.getKeyboard());
        dialog.setKeyboardVisible(dialogStorage.isKeyboardVisible());
        MsgRequestStatus msgRequestStatus = dialogStorage.getMsgRequestStatusPending();
        if (msgRequestStatus == null) {
            msgRequestStatus = dialogStorage.getMsgRequestStatus();
        }
        dialog.setMsgRequestStatus(msgRequestStatus);
        dialog.setMsgRequestInviter(dialogStorage.getMsgRequestInviter());
        dialog.setMsgRequestDate(dialogStorage.getMsgRequestDate());
        List unreadMentionMsgVkIds;
        // Example: local read-till 105 and mentions [103, 110] keep only 110; with no locally read
        // mention the stored list is used unfiltered.
        if (containsLocalMentions) {
            unreadMentionMsgVkIds = new ArrayList();
            for (Object msgVkId : dialogStorage.getUnreadMentionMsgVkIds()) {
                if (((Number) msgVkId).intValue() > dialogStorage.getReadTillInMsgVkIdLocal()) {
                    unreadMentionMsgVkIds.add(msgVkId);
                }
            }
        } else {
            unreadMentionMsgVkIds = dialogStorage.getUnreadMentionMsgVkIds();
        }
        dialog.setUnreadMentionMsgVkIds(unreadMentionMsgVkIds);
        List expireMsgVkIds;
        // Unlike mentions, expire ids are always copied and filtered: against the local read-till
        // when one was read locally, else against the server read-till. Example: server 100, local
        // 105 and ids [98, 103, 110] give [110]; with local 100 they give [103, 110].
        if (containsLocalExpires) {
            expireMsgVkIds = new ArrayList();
            for (Object msgVkId : dialogStorage.getExpireMsgVkIds()) {
                if (((Number) msgVkId).intValue() > dialogStorage.getReadTillInMsgVkIdLocal()) {
                    expireMsgVkIds.add(msgVkId);
                }
            }
        } else {
            expireMsgVkIds = new ArrayList();
            for (Object msgVkId : dialogStorage.getExpireMsgVkIds()) {
                if (((Number) msgVkId).intValue() > dialogStorage.getReadTillInMsgVkId()) {
                    expireMsgVkIds.add(msgVkId);
                }
            }
        }
        dialog.setExpireMsgVkIds(expireMsgVkIds);
        dialog.setBusinessNotifyInfo(dialogStorage.getBusinessNotifyInfo());
        dialog.setBusinessNotifyInfoVisible(dialogStorage.isBusinessNotifyInfoVisible());
        return dialog;
    }

    /**
     * Перевести id собеседника в peerId
     */
    public static final int dialogIdToPeerId(int dialogId) {
        // Contact and chat ids have their range base subtracted and group ids are negated; user,
        // email and unknown ids pass through. Example: 2000000005 is a chat and gives 5, -42 is a
        // group and gives 42, and 1900000000 falls into the chat case and gives -100000000.
        switch (getPeerTypeByDialogId(dialogId)) {
            case USER:
                return dialogId;
            case EMAIL:
                return dialogId;
            case CONTACT:
                return dialogId - 1900000000;
            case CHAT:
                return dialogId - 2000000000;
            case GROUP:
                return -dialogId;
            case UNKNOWN:
                return dialogId;
            default:
                // Reached only for a PeerType constant not listed above; getPeerTypeByDialogId
                // returns only the six listed ones.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Перевести peerId в id собеседника
     */
    public static final int peerIdToDialogId(int peerId, PeerType peerType) {
        // Reverses dialogIdToPeerId for contacts, chats and groups using the type the caller
        // passes; email and unknown ids come back unchanged, and a null peerType fails with a
        // NullPointerException at the switch.
        switch (peerType) {
            case USER:
                return peerId;
            case EMAIL:
                return peerId;
            case CONTACT:
                return peerId + 1900000000;
            case CHAT:
                return peerId + 2000000000;
            case GROUP:
                return -peerId;
            case UNKNOWN:
                return peerId;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Offsets a member id into its dialog id range; unlisted member types hit the default and are
     * returned as is. The int arithmetic wraps silently, so a contact id above 247483647 leaves
     * the contact range.
     */
    public static final int memberIdToDialogId(MemberType memberType, int memberId) {
        switch (memberType) {
            case GROUP:
                return -memberId;
            case EMAIL:
                // Example: email member 7 becomes -2000000007, which getMemberTypeByDialogId maps
                // back to EMAIL.
                return (-2000000000) - memberId;
            case CONTACT:
                return memberId + 1900000000;
            case USER:
                return memberId;
            default:
                return memberId;
        }
    }

    /**
     * Maps a dialog id back to a member id by its range type; an email dialog id is returned
     * unchanged rather than having its offset removed. Example: -2000000007 stays -2000000007, and
     * 1900000005 gives 5.
     */
    public static final int dialogIdToMemberId(int dialogId) {
        MemberType memberType = getMemberTypeByDialogId(dialogId);
        if (memberType != null) {
            switch (memberType) {
                case GROUP:
                    return -dialogId;
                case EMAIL:
                    return dialogId;
                case CONTACT:
                    return dialogId - 1900000000;
                case USER:
                    return dialogId;
                default:
                    break;
            }
        }
        // Thrown for ids that have no member type: 0, 1900000000 and anything from 2000000000 up.
        throw new IllegalArgumentException("Unsuitable dialog id " + dialogId);
    }

    public static final MemberType getMemberTypeByDialogId(int dialogId) {
        // Ranges are checked in order; 0, 1900000000 and values of 2000000000 or more match none
        // and give null, so callers must handle a null type.
        return (dialogId > -2000000000 && dialogId < 0) ? MemberType.GROUP
                : (dialogId <= -2000000000) ? MemberType.EMAIL
                : (1900000001 <= dialogId && dialogId < 2000000000) ? MemberType.CONTACT
                : (1 <= dialogId && dialogId < 1900000000) ? MemberType.USER
                : null;
    }

    public static final PeerType getPeerTypeByDialogId(int dialogId) {
        // Never returns null: after 0 and the email range, every positive id outside the user and
        // contact ranges is classed as CHAT, including 1900000000.
        return dialogId == 0 ? PeerType.UNKNOWN
                : dialogId > -2000000000 ? (dialogId < 0 ? PeerType.GROUP
                : (1900000001 <= dialogId && dialogId < 2000000000) ? PeerType.CONTACT
                : (1 <= dialogId && dialogId < 1900000000) ? PeerType.USER
                : PeerType.CHAT)
                : PeerType.EMAIL;
    }

    /**
     * Like memberIdToDialogId but also covers chats and unknown peers, and it throws for an
     * unlisted type. Example: chat 5 gives 2000000005 and email 7 gives -2000000007; large peer
     * ids overflow int without error.
     */
    public static final int encodePeerId(PeerType peerType, int peerId) {
        switch (peerType) {
            case USER:
                return peerId;
            case EMAIL:
                return (-2000000000) - peerId;
            case CONTACT:
                return peerId + 1900000000;
            case CHAT:
                return peerId + 2000000000;
            case GROUP:
                return -peerId;
            case UNKNOWN:
                return peerId;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
