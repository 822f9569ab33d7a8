/*
 * Holds entities gathered for one long-poll pass, such as users, emails, groups, dialogs, chat
 * info, messages and per-dialog last messages, each keyed by an integer id. The optional privacy
 * settings and platform map stay null until something assigns them. This is the object handed to
 * LongPollTask's info, missed and storage hooks, which read and fill the public fields directly.
 */
package com.vk.im.engine.internal.longpoll;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.vk.dto.user.Platform;
import com.vk.im.engine.models.account.PrivacySetting;
import com.vk.im.engine.models.conversations.ChatInfo;
import com.vk.im.engine.models.dialogs.DialogApiModel;
import com.vk.im.engine.models.emails.Email;
import com.vk.im.engine.models.groups.Group;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.users.User;
import com.vk.im.engine.utils.collection.IntCollection;

import java.util.List;
import java.util.Map;

public class LongPollEntityInfo
{
    public final SparseArray<User> users = new SparseArray<>();
    public final SparseArray<Email> emails = new SparseArray<>();
    public final SparseArray<Group> groups = new SparseArray<>();
    public final SparseArray<DialogApiModel> dialogs = new SparseArray<>();
    public final SparseArray<ChatInfo> chatsInfo = new SparseArray<>();
    /**
     * An Integer-keyed map, unlike the sparse arrays around it.
     */
    public final Map<Integer, Msg> dialogLastMessages = new ArrayMap<>();
    public final SparseArray<Msg> messages = new SparseArray<>();
    /**
     * volatile makes a newly assigned list visible to other threads; its contents are not
     * protected.
     */
    @Nullable
    public volatile List<PrivacySetting> privacySettings;
    @Nullable
    public volatile Map<Platform, IntCollection> platformDialogIds;

    /**
     * platformDialogIds is left out of the string.
     */
    @NonNull
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("LongPollEntitiesInfo{");
        sb.append("users=").append(users);
        sb.append(", emails=").append(emails);
        sb.append(", groups=").append(groups);
        sb.append(", dialogs=").append(dialogs);
        sb.append(", chatsInfo=").append(chatsInfo);
        sb.append(", dialogLastMessages=").append(dialogLastMessages);
        sb.append(", messages=").append(messages);
        sb.append(", privacySettings=").append(privacySettings);
        sb.append('}');
        return sb.toString();
    }
}
