/*
 * Walks messages, or the pinned messages of dialogs, and gathers one queue event for each
 * unprocessed chat money request found in their attachments, descending into nested messages.
 * findInMsgs and findInDialogs each make a new ArraySet and pass it down through the collectFrom
 * methods, which add to it in place. The set drops duplicates by the events' own equality.
 * Recursive calls go through INSTANCE, which is this same object.
 */
package com.vk.im.engine.internal.sync.queue_events;

import androidx.collection.ArraySet;

import app.core.queue.events.MoneyRequestUpdateQueueEvent;
import app.core.queue.events.QueueEvent;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachMoneyRequest;
import com.vk.im.engine.models.content.MoneyRequest;
import com.vk.im.engine.models.content.MoneyRequestChat;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.PinnedMsg;
import com.vk.im.engine.models.messages.WithUserContent;

import java.util.Collection;
import java.util.Set;

public final class QueueEventFinder {

    public static final QueueEventFinder INSTANCE = new QueueEventFinder();

    private QueueEventFinder() {
    }

    /**
     * Returns null when the request is not a MoneyRequestChat or is already processed; otherwise
     * the event carries owner id, request id and target id, in that order.
     */
    private final QueueEvent<?> createEvent(MoneyRequest moneyRequest) {
        if (!(moneyRequest instanceof MoneyRequestChat) || moneyRequest.isProcessed()) {
            return null;
        }
        return new MoneyRequestUpdateQueueEvent(moneyRequest.getOwnerId(), moneyRequest.getId(), moneyRequest.getToId());
    }

    /**
     * Only AttachMoneyRequest attachments can yield an event; other attachments, and requests that
     * give a null event, add nothing.
     */
    private final void collectFromAttach(Attach attach, Set<QueueEvent<Object>> set) {
        QueueEvent queueEvent;
        if (attach instanceof AttachMoneyRequest) {
            queueEvent = createEvent(((AttachMoneyRequest) attach).getRequest());
        } else {
            queueEvent = null;
        }
        if (queueEvent != null) {
            set.add(queueEvent);
        }
    }

    /**
     * Nested messages go back through collectFromContents, so attachments at any depth are
     * reached; the depth is bounded only by how deeply the data nests.
     */
    private final void collectFromContent(WithUserContent withUserContent, Set<QueueEvent<Object>> set) {
        if (withUserContent.hasAttaches()) {
            collectFromAttaches(withUserContent.getAttaches(), set);
        }
        if (withUserContent.hasNestedMsgs()) {
            collectFromContents(withUserContent.getNestedList(), set);
        }
    }

    /**
     * Messages that do not carry user content are skipped.
     */
    private final void collectFromMsgs(Collection<? extends Msg> collection, Set<QueueEvent<Object>> set) {
        for (Msg msg : collection) {
            if (msg instanceof WithUserContent) {
                INSTANCE.collectFromContent((WithUserContent) msg, set);
            }
        }
    }

    private final void collectFromContents(Collection<? extends WithUserContent> collection, Set<QueueEvent<Object>> set) {
        for (WithUserContent withUserContent : collection) {
            INSTANCE.collectFromContent(withUserContent, set);
        }
    }

    /**
     * Only each dialog's pinned message is inspected; a null pin fails the instanceof check and is
     * skipped.
     */
    private final void collectFromDialogs(Collection<Dialog> collection, Set<QueueEvent<Object>> set) {
        for (Dialog dialog : collection) {
            PinnedMsg pinnedMsg = dialog.getPinnedMsg();
            if (pinnedMsg instanceof WithUserContent) {
                INSTANCE.collectFromContent((WithUserContent) pinnedMsg, set);
            }
        }
    }

    /**
     * Empty input gives an empty set.
     */
    public final Set<QueueEvent<Object>> findInMsgs(Collection<? extends Msg> collection) {
        ArraySet arraySet = new ArraySet();
        collectFromMsgs(collection, (Set<QueueEvent<Object>>) arraySet);
        return arraySet;
    }

    public final Set<QueueEvent<Object>> findInDialogs(Collection<Dialog> collection) {
        ArraySet arraySet = new ArraySet();
        collectFromDialogs(collection, (Set<QueueEvent<Object>>) arraySet);
        return arraySet;
    }

    private final void collectFromAttaches(Collection<? extends Attach> collection, Set<QueueEvent<Object>> set) {
        for (Attach attach : collection) {
            INSTANCE.collectFromAttach(attach, set);
        }
    }
}
