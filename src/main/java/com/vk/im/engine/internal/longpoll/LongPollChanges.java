/*
 * Gathers the changes parsed from one long-poll response, such as message adds, edits, deletes and
 * updates, read marks, dialog weights and updates, member joins and removals, profile ids and a
 * few flags, and later turns them into a list of Events. Most containers are created on the first
 * add and stay null when nothing of that kind arrived, so buildEvents checks each one before use;
 * the three member maps exist from the start. buildEvents runs commands through the ImEnvironment
 * to load dialogs, contacts, users and filter state, so it belongs after all adds. Removals and
 * invites or joins cancel each other per dialog.
 */
package com.vk.im.engine.internal.longpoll;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.i.i.UsersGetByIdCmd;
import com.vk.im.engine.commands.contacts.ContactsGetByIdsCmd;
import com.vk.im.engine.commands.dialogs.DialogsFilterEnabledCmd;
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs;
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd;
import com.vk.im.engine.events.Event;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.events.OnDialogMigrateEvent;
import com.vk.im.engine.events.OnDialogOrderUpdateEvent;
import com.vk.im.engine.events.OnDialogUpdateEvent;
import com.vk.im.engine.events.OnDialogsFilterEnabledUpdateEvent;
import com.vk.im.engine.events.OnGiftStickersReceiveEvent;
import com.vk.im.engine.events.OnMsgAddEvent;
import com.vk.im.engine.events.OnMsgDeleteEvent;
import com.vk.im.engine.events.OnMsgEditEvent;
import com.vk.im.engine.events.OnMsgReadEvent;
import com.vk.im.engine.events.OnMsgRequestReceivedEvent;
import com.vk.im.engine.events.OnMsgUpdateEvent;
import com.vk.im.engine.events.OnProfilesUpdateEvent;
import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.EntityValue;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.contacts.Contact;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.users.User;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.engine.utils.collection.IntCollectionUtils;
import com.vk.im.engine.utils.collection.IntSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for parsed data from event response
 */

public class LongPollChanges
{
    /**
     * Per-dialog member sets keyed by dialog id. Unlike the other containers they are allocated up
     * front, so their getters never return null.
     */
    private final SparseArray<IntSet> invitedMembers = new SparseArray<>(0);
    private final SparseArray<IntSet> joinedMembers = new SparseArray<>(0);
    private final SparseArray<IntSet> removedMembers = new SparseArray<>(0);

    /**
     * Dialog id to message id of an outgoing read mark. A later addOutRead for the same dialog
     * overwrites the earlier value, so one event per dialog is emitted.
     */
    @Nullable
    private volatile SparseIntArray outReads;
    /**
     * Same shape as outReads, but for incoming read marks; these are emitted with the flag set to
     * false.
     */
    @Nullable
    private volatile SparseIntArray inReads;
    /**
     * One weight per dialog; the last addDialogWeight for a dialog replaces the earlier one.
     */
    @Nullable
    private volatile SparseArray<Weight> dialogWeights;
    /**
     * Per-dialog lists of added message ids, kept in insertion order with duplicates. The number
     * of dialogs here also feeds the single order-update event.
     */
    @Nullable
    private volatile SparseArray<IntCollection> msgAdds;
    @Nullable
    private volatile SparseArray<IntCollection> msgEdits;
    @Nullable
    private volatile SparseArray<IntCollection> msgDeletes;
    /**
     * Passed whole to every OnMsgAddEvent as the incoming ids. Because it is a set, a repeated id
     * is kept once.
     */
    @Nullable
    private volatile IntArraySet msgAddIds;
    @Nullable
    private volatile IntArraySet dialogUpdateIds;
    /**
     * Unlike adds, edits and deletes, each dialog gets a set here, so a message id is kept once
     * per dialog.
     */
    @Nullable
    private volatile SparseArray<IntCollection> msgUpdates;
    @Nullable
    private volatile IntArraySet contactIds;
    /**
     * User ids split by where buildEvents loads them from: this one from cache, the next one from
     * network.
     */
    @Nullable
    private volatile IntArraySet userIdsFromCache;
    @Nullable
    private volatile IntArraySet userIdsFromNetwork;
    /**
     * Boxed so that null means never set; only TRUE produces an event.
     */
    @Nullable
    private volatile Boolean giftStickersReceived;
    /**
     * Once set it stays true, because no method clears it.
     */
    private boolean businessNotifyChanged = false;
    @Nullable
    private volatile IntArraySet msgRequestIds;
    /**
     * Source and target dialog id pairs in arrival order; duplicates are kept.
     */
    @Nullable
    private volatile List<Pair<Integer, Integer>> dialogMigrations;
    /**
     * Null and false behave the same: neither produces an invalidate event.
     */
    @Nullable
    private volatile Boolean cacheInvalidated;

    public void addDialogWeight(int dialogId, @NonNull Weight weight)
    {
        // Created on first use, like most containers here, so an absent kind of change leaves the
        // field null.
        if (dialogWeights == null)
            dialogWeights = new SparseArray<>();
        dialogWeights.put(dialogId, weight);
    }

    public void addDialogUpdateId(int dialogId)
    {
        if (dialogUpdateIds == null)
            dialogUpdateIds = new IntArraySet();
        dialogUpdateIds.add(dialogId);
    }

    /**
     * The member set is stored by reference on first add for a dialog; a later call for the same
     * dialog merges into it.
     */
    public void addInvitedMembers(int dialogId, @NonNull IntSet invitedMembers)
    {
        addToSet(this.invitedMembers, dialogId, invitedMembers);
    }

    /**
     * Both the outer map and the per-dialog list are created on demand. For example, addMsgAdd(5,
     * 10) followed by addMsgAdd(5, 11) leaves one entry for dialog 5 holding [10, 11].
     */
    public void addMsgAdd(int dialogId, int msgId)
    {
        if (msgAdds == null)
            msgAdds = new SparseArray<>();
        IntCollection dialogMsgIds = msgAdds.get(dialogId);
        if (dialogMsgIds == null)
        {
            dialogMsgIds = new IntArrayList();
            msgAdds.put(dialogId, dialogMsgIds);
        }
        dialogMsgIds.add(msgId);
    }

    public void addDialogMigration(int sourceId, int targetId)
    {
        if (dialogMigrations == null)
            dialogMigrations = new ArrayList<>();
        dialogMigrations.add(new Pair<>(sourceId, targetId));
    }

    public void addMsgRequestId(int dialogId)
    {
        if (msgRequestIds == null)
            msgRequestIds = new IntArraySet();
        msgRequestIds.add(dialogId);
    }

    public void addMsgDelete(int dialogId, int msgId)
    {
        if (msgDeletes == null)
            msgDeletes = new SparseArray<>();
        IntCollection delIds = msgDeletes.get(dialogId);
        if (delIds == null)
        {
            delIds = new IntArrayList();
            msgDeletes.put(dialogId, delIds);
        }
        delIds.add(msgId);
    }

    public void addMsgAddId(int msgId)
    {
        if (msgAddIds == null)
            msgAddIds = new IntArraySet();
        msgAddIds.add(msgId);
    }

    public void addMsgEdit(int dialogId, int msgId)
    {
        if (msgEdits == null)
            msgEdits = new SparseArray<>();
        IntCollection editIds = msgEdits.get(dialogId);
        if (editIds == null)
        {
            editIds = new IntArrayList();
            msgEdits.put(dialogId, editIds);
        }
        editIds.add(msgId);
    }

    public void addJoinedMembers(int dialogId, @NonNull IntSet set)
    {
        addToSet(joinedMembers, dialogId, set);
    }

    /**
     * An id added both ways ends up in both sets and is fetched twice, once from each source.
     */
    public void addUserIdWithSource(int id, boolean networkSource)
    {
        if (networkSource)
            addNetworkUserId(id);
        else
            addUserIdFromCache(id);
    }

    public void setCacheInvalidated(boolean cacheInvalidated)
    {
        // Passing false after true resets the flag, so no invalidate event is emitted.
        this.cacheInvalidated = cacheInvalidated;
    }

    public boolean isCacheInvalidated()
    {
        return Boolean.TRUE.equals(cacheInvalidated);
    }

    public void setBusinessNotifyChanged()
    {
        businessNotifyChanged = true;
    }

    public void setGiftStickersReceived(boolean income)
    {
        // A later call with false cancels the gift event.
        giftStickersReceived = income;
    }

    public void addMsgUpdate(int dialogId, int msgId)
    {
        if (msgUpdates == null)
            msgUpdates = new SparseArray<>();
        IntCollection editIds = msgUpdates.get(dialogId);
        if (editIds == null)
        {
            editIds = new IntArraySet();
            msgUpdates.put(dialogId, editIds);
        }
        editIds.add(msgId);
    }

    /**
     * Returns the live map and not a copy, so changes made by callers alter what is recorded.
     */
    public SparseArray<IntSet> getInvitedMembers()
    {
        return invitedMembers;
    }

    public SparseArray<IntSet> getJoinedMembers()
    {
        return joinedMembers;
    }

    public SparseArray<IntSet> getRemovedMembers()
    {
        return removedMembers;
    }

    public void addOutRead(int dialogId, int msgId)
    {
        if (outReads == null)
            outReads = new SparseIntArray();
        // put replaces the stored value, so calls for dialog 7 with 100 and then 90 leave 90. The
        // last call wins, not the larger id.
        outReads.put(dialogId, msgId);
    }

    public void addInRead(int dialogId, int msgId)
    {
        if (inReads == null)
            inReads = new SparseIntArray();
        inReads.put(dialogId, msgId);
    }

    /**
     * Records userId as removed from dialogId. The dialog's joined set is left as it is.
     */
    public void markMemberRemoved(int dialogId, int userId)
    {

        IntSet invitedMembers = this.invitedMembers.get(dialogId);
        if (invitedMembers != null)
        {
            //Если инвайтнутый пользователь кикнулся, то удаляем его и из списка инвайтнутых пользователей
            invitedMembers.remove(userId);
        }

        IntSet removedMembers = this.removedMembers.get(dialogId);
        if (removedMembers == null)
        {
            removedMembers = new IntArraySet();
            this.removedMembers.put(dialogId, removedMembers);
        }
        // The contains check keeps the id from being added twice.
        if (!removedMembers.contains(userId))
            removedMembers.add(userId);
    }

    public void addContactId(int userId)
    {
        if (contactIds == null)
            contactIds = new IntArraySet();
        contactIds.add(userId);
    }

    /**
     * Gives only the migration events, in insertion order, without touching the environment. The
     * list is empty when no migration was added.
     */
    @NonNull
    public List<Event> buildMigrationEvents(@Nullable Object changerTag)
    {
        ArrayList<Event> events = new ArrayList<>();
        addMigrationEvents(changerTag, events);
        return events;
    }

    /**
     * Events come out in a fixed order: order update, adds, deletes, edits, out reads, in reads,
     * weight updates, dialog updates, message updates, profiles, gifts, business filter, message
     * requests, migrations, cache invalidation. The commands run inside this call, and any
     * exception they throw propagates, so the events built so far are lost.
     */
    @NonNull
    public List<Event> buildEvents(@NonNull ImEnvironment env, @Nullable Object changerTag) throws Exception
    {
        List<Event> events = new ArrayList<>();

        // One order-update event uses the default end weight and the number of dialogs that
        // received messages. For example, adds in dialogs 1 and 2 give a count of 2.
        if (msgAdds != null && msgAdds.size() > 0)
            events.add(new OnDialogOrderUpdateEvent(changerTag, Weight.getDefaultEnd(), msgAdds.size()));

        IntCollection incomeIds;
        // Without any msgAddIds, each add event gets a shared empty list rather than null.
        if (msgAddIds == null)
            incomeIds = IntCollectionUtils.getEmptyIntList();
        else
            incomeIds = msgAddIds;

        if (msgAdds != null && msgAdds.size() > 0)
        {
            for (int i = 0; i < msgAdds.size(); i++)
            {
                events.add(new OnMsgAddEvent(changerTag, msgAdds.keyAt(i), msgAdds.valueAt(i), incomeIds));
            }
        }
        if (msgDeletes != null && msgDeletes.size() > 0)
        {
            for (int i = 0; i < msgDeletes.size(); i++)
            {
                events.add(new OnMsgDeleteEvent(changerTag, msgDeletes.keyAt(i), msgDeletes.valueAt(i)));
            }
        }
        if (msgEdits != null && msgEdits.size() > 0)
        {
            // Edits expand to one event per message id, whereas adds and deletes give one event
            // per dialog.
            for (int i = 0, dialogId; i < msgEdits.size(); i++)
            {
                dialogId = msgEdits.keyAt(i);
                IntCollection editIds = msgEdits.valueAt(i);
                for (int j = 0; j < editIds.size(); j++)
                {
                    events.add(new OnMsgEditEvent(changerTag, dialogId, editIds.get(j)));
                }
            }
        }
        // Only a null check is needed, because the map is created together with its first entry.
        if (outReads != null)
        {
            for (int i = 0; i < outReads.size(); i++)
            {
                events.add(new OnMsgReadEvent(changerTag, outReads.keyAt(i), outReads.valueAt(i), true));
            }
        }
        if (inReads != null)
        {
            for (int i = 0; i < inReads.size(); i++)
            {
                events.add(new OnMsgReadEvent(changerTag, inReads.keyAt(i), inReads.valueAt(i), false));
            }
        }
        if (dialogWeights != null && dialogWeights.size() > 0)
        {
            for (int i = 0; i < dialogWeights.size(); i++)
            {
                // Each weight becomes its own order-update event with a count of 1; the dialog id
                // key is not passed on.
                events.add(new OnDialogOrderUpdateEvent(changerTag, dialogWeights.valueAt(i), 1));
            }
        }
        if (dialogUpdateIds != null && !dialogUpdateIds.isEmpty())
        {
            // All queued dialog ids are loaded in one command and sent in a single update event.
            EntityIntMap dialogs = env.submitCommandDirect(this,
                    new DialogsGetByIdCmd(new DialogsGetByIdArgs(dialogUpdateIds)));
            events.add(new OnDialogUpdateEvent(changerTag, dialogs));
        }
        if (msgUpdates != null && msgUpdates.size() != 0)
        {
            events.add(new OnMsgUpdateEvent(changerTag, msgUpdates));
        }
        if (contactIds != null && !contactIds.isEmpty())
        {
            EntityIntMap<Contact> contacts = env.submitCommandDirect(this,
                    new ContactsGetByIdsCmd(contactIds, Source.CACHE, false, changerTag));
            // Contacts are read from cache, and the event carries an empty users map alongside the
            // found contacts.
            events.add(new OnProfilesUpdateEvent(changerTag, new EntityIntMap<User>(), contacts));
        }
        // Cache and network ids produce separate profile events, so a user in both sets appears in
        // two events.
        if (userIdsFromCache != null && !userIdsFromCache.isEmpty())
        {
            events.add(new OnProfilesUpdateEvent(changerTag,
                    fetchUsers(env, userIdsFromCache, Source.CACHE)));
        }
        if (userIdsFromNetwork != null && !userIdsFromNetwork.isEmpty())
        {
            events.add(new OnProfilesUpdateEvent(changerTag,
                    fetchUsers(env, userIdsFromNetwork, Source.NETWORK)));
        }
        if (Boolean.TRUE.equals(giftStickersReceived))
            events.add(new OnGiftStickersReceiveEvent(changerTag));
        if (businessNotifyChanged)
        {
            EntityValue<Boolean> enabled = env.submitCommandDirect(this,
                    new DialogsFilterEnabledCmd(DialogsFilter.BUSINESS_NOTIFY, Source.CACHE, false,
                            changerTag));
            events.add(new OnDialogsFilterEnabledUpdateEvent(changerTag, DialogsFilter.BUSINESS_NOTIFY,
                    enabled));
        }
        if (msgRequestIds != null)
        {
            // One event per dialog id; the set was created together with its first id, so it is
            // not empty here.
            for (int i = 0; i < msgRequestIds.size(); ++i)
            {
                events.add(new OnMsgRequestReceivedEvent(changerTag, msgRequestIds.get(i)));
            }
        }
        if (dialogMigrations != null)
            addMigrationEvents(changerTag, events);
        if (Boolean.TRUE.equals(cacheInvalidated))
            events.add(new OnCacheInvalidateEvent(changerTag, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE));

        return events;
    }

    private void addNetworkUserId(int id)
    {
        if (userIdsFromNetwork == null)
            userIdsFromNetwork = new IntArraySet();
        userIdsFromNetwork.add(id);
    }

    public void addUserIdFromCache(int id)
    {
        if (userIdsFromCache == null)
            userIdsFromCache = new IntArraySet();
        userIdsFromCache.add(id);
    }

    /**
     * Shared by both build methods, so if both are called the same migrations appear in both
     * lists.
     */
    private void addMigrationEvents(@Nullable Object changerTag, @NonNull List<Event> events)
    {
        if (dialogMigrations != null)
        {
            for (int i = 0; i < dialogMigrations.size(); i++)
            {
                Pair<Integer, Integer> id = dialogMigrations.get(i);
                events.add(new OnDialogMigrateEvent(id.first, id.second, changerTag));
            }
        }
    }

    /**
     * Wraps the ids in a users-by-id command with the given source and runs it through the
     * environment.
     */
    private EntityIntMap<User> fetchUsers(@NonNull ImEnvironment env, @NonNull IntCollection ids, @NonNull Source source)
            throws Exception
    {
        UsersGetByIdCmd cmd = new UsersGetByIdCmd(ids, source);
        return env.submitCommandDirect(this, cmd);
    }

    /**
     * When the dialog already has a set, childIds is merged into it. Either way, the
     * ids are taken out of that dialog's removed set, so a user who rejoins is no longer counted
     * as removed.
     */
    private void addToSet(@NonNull SparseArray<IntSet> sparseArray, int parentId, @NonNull IntSet childIds)
    {
        IntSet childs = sparseArray.get(parentId);
        if (childs == null)
            sparseArray.put(parentId, childIds);
        else
            childs.addAll(childIds);
        // Example: user 3 is removed from dialog 9, then addJoinedMembers(9, {3}) takes 3 back out
        // of dialog 9's removed set.
        childs = removedMembers.get(parentId);
        if (childs != null)
            childs.removeAll(childIds);
    }
}
