/*
 * Answers the VK API's messages.* methods from the server's shared in-memory State and puts
 * long-poll updates into it; in several places noted below it checks less, or gives fixed values,
 * where the real API is stricter or reports the real data.
 */
package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Dialogs between users: sending, history, lookups by id, read marks and long-poll set-up. */
final class MessagesMethods {
    static final int FLAG_UNREAD = 1;
    static final int FLAG_OUTBOX = 2;

    private MessagesMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("messages.send", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id", p.getInt("user_id", 0));
            // A community's dialog (a negative peer) takes messages as a user's does.
            if (peer < 0 && !state.groups.containsKey(-peer)) throw new ApiError(100, "One of the parameters specified was missing or invalid: peer_id");
            if (peer >= 0 && !state.chats.containsKey(peer)) AccountMethods.user(state, peer);
            int randomId = p.getInt("random_id", 0);
            for (State.Message m : state.messages) {
                if (randomId != 0 && m.fromId == me && m.randomId == randomId) return new JsonPrimitive(m.id);
            }
            String text = p.get("message", "");
            JsonArray attachments = new JsonArray();
            for (String name : p.get("attachment", "").split(",")) {
                if (name.isEmpty()) continue;
                // type, owner and id; an access key after them is not checked
                JsonObject attachment = state.attachment(name.replaceFirst("^([a-z]+-?\\d+_\\d+)_.*$", "$1"));
                if (attachment == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: attachment " + name);
                attachments.add(attachment);
            }
            // A sticker (sticker_id): one of the store's packs gives its pictures; another comes without images.
            int stickerId = p.getInt("sticker_id", 0);
            if (stickerId != 0) {
                JsonObject sticker = state.sticker(stickerId);
                if (sticker == null) {
                    sticker = new JsonObject();
                    sticker.addProperty("sticker_id", stickerId);
                    sticker.addProperty("product_id", 0);
                    sticker.add("images", new JsonArray());
                }
                JsonObject attachment = new JsonObject();
                attachment.addProperty("type", "sticker");
                attachment.add("sticker", sticker);
                attachments.add(attachment);
            }
            int replyTo = p.getInt("reply_to", 0);
            JsonObject reply = replyTo != 0 ? nested(find(state, me, replyTo), me) : null;
            JsonArray fwd = new JsonArray();
            for (String id : p.get("forward_messages", "").split(",")) {
                if (id.trim().isEmpty()) continue;
                fwd.add(nested(find(state, me, Integer.parseInt(id.trim())), me));
            }
            JsonObject geo = null;
            if (!p.get("lat", "").isEmpty() && !p.get("long", "").isEmpty()) {
                JsonObject coordinates = new JsonObject();
                coordinates.addProperty("latitude", Double.parseDouble(p.get("lat", "0")));
                coordinates.addProperty("longitude", Double.parseDouble(p.get("long", "0")));
                geo = new JsonObject();
                geo.addProperty("type", "point");
                geo.add("coordinates", coordinates);
            }
            if (text.isEmpty() && attachments.size() == 0 && fwd.size() == 0 && geo == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
            State.Message m = state.addMessage(me, peer, text, System.currentTimeMillis() / 1000, randomId, attachments);
            m.reply = reply;
            m.fwd = fwd;
            m.payload = p.get("payload", null);
            m.geo = geo;
            state.addEvent(me, addEvent(m, peer, FLAG_UNREAD | FLAG_OUTBOX));
            if (peer != me) state.addEvent(peer, addEvent(m, me, FLAG_UNREAD));
            return new JsonPrimitive(m.id);
        });
        server.on("messages.sendService", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id");
            AccountMethods.user(state, peer);
            int randomId = p.getInt("random_id", 0);
            for (State.Message m : state.messages) {
                if (randomId != 0 && m.fromId == me && m.randomId == randomId) return new JsonPrimitive(m.id);
            }
            State.Message m = state.addMessage(me, peer, "", System.currentTimeMillis() / 1000, randomId, new JsonArray());
            m.action = p.get("action_type");
            state.addEvent(me, addEvent(m, peer, FLAG_OUTBOX));
            if (peer != me) state.addEvent(peer, addEvent(m, me, FLAG_UNREAD));
            return new JsonPrimitive(m.id);
        });
        server.on("messages.getHistory", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id", p.getInt("user_id", 0));
            List<State.Message> dialog = new ArrayList<>();
            for (int i = state.messages.size() - 1; i >= 0; i--) {
                State.Message m = state.messages.get(i);
                if (state.visiblePeer(m, me) == peer) dialog.add(m);
            }
            // start_message_id: the page starts at that message (or the next older one), offset counts from
            // there (negative: newer ones); -1 or none: from the newest.
            int start = 0;
            int startId = p.getInt("start_message_id", -1);
            if (startId > 0) while (start < dialog.size() && dialog.get(start).id > startId) start++;
            int offset = start + p.getInt("offset", 0);
            int count = p.getInt("count", 20);
            JsonArray items = new JsonArray();
            for (int i = Math.max(0, offset); i < Math.min(dialog.size(), offset + count); i++) items.add(message(dialog.get(i), me));
            return page(state, p, dialog.size(), items);
        });
        server.on("messages.getHistoryAttachments", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id");
            // media_type "share" answers with the attachments of type "link"
            String mediaType = p.get("media_type", "photo");
            String type = "share".equals(mediaType) ? "link" : mediaType;
            JsonArray all = new JsonArray();
            for (int i = state.messages.size() - 1; i >= 0; i--) {
                State.Message m = state.messages.get(i);
                if (state.visiblePeer(m, me) != peer) continue;
                for (int j = 0; j < m.attachments.size(); j++) {
                    JsonObject a = m.attachments.get(j).getAsJsonObject();
                    if (!type.equals(a.get("type").getAsString())) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("message_id", m.id);
                    item.addProperty("from_id", m.fromId);
                    item.add("attachment", a.deepCopy());
                    all.add(item);
                }
            }
            // start_from/next_from: the position of the page's first item among all of them, newest first
            int from = Integer.parseInt(p.get("start_from", "0"));
            int end = Math.min(all.size(), from + p.getInt("count", 20));
            JsonArray items = new JsonArray();
            for (int i = from; i < end; i++) items.add(all.get(i));
            JsonObject result = new JsonObject();
            result.add("items", items);
            if (end < all.size()) result.addProperty("next_from", String.valueOf(end));
            return result;
        });
        server.on("messages.getById", p -> {
            int me = p.userId();
            JsonArray items = new JsonArray();
            for (int id : p.getInts("message_ids")) {
                for (State.Message m : state.messages) {
                    if (m.id == id && state.visiblePeer(m, me) != 0) items.add(message(m, me));
                }
            }
            return page(state, p, items.size(), items);
        });
        server.on("messages.getConversations", p -> {
            int me = p.userId();
            Map<Integer, State.Message> last = lastMessages(state, me);
            List<Integer> peers = new ArrayList<>(last.keySet());
            peers.sort((a, b) -> last.get(b).id - last.get(a).id);
            // filter: message_request, the requests still pending; business_notify, the dialogs that carry business notifications
            String filter = p.get("filter", "all");
            peers.removeIf(peer -> "message_request".equals(filter) && !Integer.valueOf(1).equals(state.messageRequests.get(me + ":" + peer))
                || "business_notify".equals(filter) && !state.businessNotify.containsKey(me + ":" + peer));
            // start_message_id: the page starts at the dialog whose last message is that one (or older)
            int startId = p.getInt("start_message_id", -1);
            int start = 0;
            while (startId > 0 && start < peers.size() && last.get(peers.get(start)).id > startId) start++;
            int offset = start + p.getInt("offset", 0);
            JsonArray items = new JsonArray();
            for (int i = offset; i < Math.min(peers.size(), offset + p.getInt("count", 20)); i++) {
                JsonObject item = new JsonObject();
                item.add("conversation", conversation(state, me, peers.get(i), last.get(peers.get(i))));
                item.add("last_message", message(last.get(peers.get(i)), me));
                items.add(item);
            }
            JsonObject result = page(state, p, peers.size(), items);
            int unread = 0;
            for (int peer : peers) if (unreadCount(state, me, peer) > 0) unread++;
            result.addProperty("unread_count", unread);
            return result;
        });
        // messages.pin/unpin: one pinned message a conversation, for both sides (a chat: all its members);
        // the long poll tells each of them (52, kind 5: the message's id, 0 when unpinned).
        server.on("messages.pin", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id");
            State.Message m = find(state, me, p.getInt("message_id"));
            if (state.visiblePeer(m, me) != peer) throw new ApiError(100, "One of the parameters specified was missing or invalid: message_id");
            state.pinned.put(conversationKey(me, peer), m.id);
            pinEvent(state, me, peer, m.id);
            return message(m, me);
        });
        server.on("messages.unpin", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id");
            state.pinned.remove(conversationKey(me, peer));
            pinEvent(state, me, peer, 0);
            return new JsonPrimitive(1);
        });
        // The bar over a conversation: hidden for good by its viewer; a callback button's value acts on it
        // (one the bar does not have is refused), after which the bar is done and goes.
        server.on("messages.hideBar", p -> {
            if (state.bars.remove(p.userId() + ":" + p.getInt("peer_id")) == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: peer_id");
            return new JsonPrimitive(1);
        });
        server.on("messages.barCallback", p -> {
            String key = p.userId() + ":" + p.getInt("peer_id");
            JsonObject bar = state.bars.get(key);
            String data = p.get("callback_data", "");
            boolean found = false;
            if (bar != null && bar.has("buttons")) for (JsonElement b : bar.getAsJsonArray("buttons")) {
                JsonObject button = b.getAsJsonObject();
                if ("callback".equals(button.get("type").getAsString()) && data.equals(button.get("value").getAsString())) found = true;
            }
            if (!found) throw new ApiError(100, "One of the parameters specified was missing or invalid: callback_data");
            state.bars.remove(key);
            return new JsonObject();
        });
        server.on("messages.getConversationsById", p -> {
            int me = p.userId();
            Map<Integer, State.Message> last = lastMessages(state, me);
            JsonArray items = new JsonArray();
            for (int peer : p.getInts("peer_ids")) {
                // A community's dialog (its id negative): the community is known.
                if (peer < 0 && !state.groups.containsKey(-peer)) throw new ApiError(100, "One of the parameters specified was missing or invalid: peer_ids");
                if (peer > 0 && !state.chats.containsKey(peer)) AccountMethods.user(state, peer);
                items.add(conversation(state, me, peer, last.get(peer)));
            }
            return page(state, p, items.size(), items);
        });
        server.on("messages.markAsRead", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id");
            int till = p.getInt("start_message_id", 0);
            for (State.Message m : state.messages) {
                if (m.fromId == peer && m.toId == me && (till == 0 || m.id <= till)) till = Math.max(till, m.id);
            }
            state.readTill.put(me + ":" + peer, till);
            state.addEvent(me, array(6, peer, till));
            state.addEvent(peer, array(7, me, till));
            return new JsonPrimitive(1);
        });
        server.on("messages.edit", p -> {
            int me = p.userId();
            State.Message m = find(state, me, p.getInt("message_id"));
            // Only the sender is checked here. The real VK API also refuses, with this same error
            // 909, to edit a message that is too old, and its edit can change attachments as well.
            // This stub has no age check, ignores any attachment parameter and replaces only the
            // text.
            if (m.fromId != me) throw new ApiError(909, "Can't edit this message, because it's too old or not yours");
            m.text = p.get("message");
            JsonArray update = addEvent(m, m.toId, FLAG_OUTBOX);
            update.set(0, new JsonPrimitive(5));
            update.set(10, new JsonPrimitive(System.currentTimeMillis() / 1000));
            state.addEvent(me, update);
            JsonArray theirs = addEvent(m, me, 0);
            theirs.set(0, new JsonPrimitive(5));
            theirs.set(10, new JsonPrimitive(System.currentTimeMillis() / 1000));
            state.addEvent(m.toId, theirs);
            return new JsonPrimitive(1);
        });
        server.on("messages.delete", p -> {
            int me = p.userId();
            boolean forAll = p.getBool("delete_for_all");
            JsonObject result = new JsonObject();
            for (int id : p.getInts("message_ids")) {
                State.Message m = find(state, me, id);
                // The real API refuses delete_for_all for a message that is too old. This stub has
                // no age check: the sender can delete any of their messages for both sides.
                if (forAll && m.fromId != me) throw new ApiError(924, "Can't delete this message for everybody");
                int[] viewers = forAll ? new int[]{m.fromId, m.toId} : new int[]{me};
                for (int viewer : viewers) {
                    state.hidden.add(viewer + ":" + id);
                    state.addEvent(viewer, array(2, id, forAll ? 131072 | 128 : 128, State.peerOf(m, viewer)));
                }
                result.addProperty(String.valueOf(id), 1);
            }
            return result;
        });
        server.on("messages.deleteConversation", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id", p.getInt("user_id", 0));
            int last = 0;
            for (State.Message m : state.messages) {
                if (state.visiblePeer(m, me) == peer) {
                    state.hidden.add(me + ":" + m.id);
                    last = m.id;
                }
            }
            state.addEvent(me, array(13, peer, last));
            JsonObject result = new JsonObject();
            result.addProperty("last_deleted_id", last);
            return result;
        });
        server.on("messages.search", p -> {
            int me = p.userId();
            String q = p.get("q", "").toLowerCase();
            int peer = p.getInt("peer_id", 0);
            List<State.Message> found = new ArrayList<>();
            for (int i = state.messages.size() - 1; i >= 0; i--) {
                State.Message m = state.messages.get(i);
                int mPeer = state.visiblePeer(m, me);
                if (mPeer != 0 && (peer == 0 || peer == mPeer) && m.text.toLowerCase().contains(q)) found.add(m);
            }
            int offset = p.getInt("offset", 0);
            JsonArray items = new JsonArray();
            for (int i = offset; i < Math.min(found.size(), offset + p.getInt("count", 20)); i++) items.add(message(found.get(i), me));
            JsonObject result = page(state, p, found.size(), items);
            if (p.getBool("extended")) {
                Map<Integer, State.Message> last = lastMessages(state, me);
                JsonArray conversations = new JsonArray();
                // A community's dialog goes by the community's name, given in "groups" as searchConversations does.
                JsonArray groups = new JsonArray();
                List<Integer> peers = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    int itemPeer = items.get(i).getAsJsonObject().get("peer_id").getAsInt();
                    if (peers.contains(itemPeer)) continue;
                    peers.add(itemPeer);
                    conversations.add(conversation(state, me, itemPeer, last.get(itemPeer)));
                    if (itemPeer < 0 && state.groups.containsKey(-itemPeer)) groups.add(state.groups.get(-itemPeer).deepCopy());
                }
                result.add("conversations", conversations);
                result.add("groups", groups);
            }
            return result;
        });
        server.on("messages.searchConversations", p -> {
            int me = p.userId();
            String q = p.get("q", "").trim().toLowerCase();
            Map<Integer, State.Message> last = lastMessages(state, me);
            JsonArray items = new JsonArray();
            List<Integer> ids = new ArrayList<>();
            // A community's dialog (its peer negative) goes by the community's name; extended=1 gives it in "groups".
            JsonArray groups = new JsonArray();
            for (int peer : last.keySet()) {
                JsonObject chat = state.chats.get(peer);
                JsonObject group = peer < 0 ? state.groups.get(-peer) : null;
                JsonObject user = chat == null && group == null ? AccountMethods.user(state, peer) : null;
                String name = (chat != null ? chat.get("title").getAsString() : group != null ? group.get("name").getAsString()
                        : user.get("first_name").getAsString() + " " + user.get("last_name").getAsString()).toLowerCase();
                if (items.size() < p.getInt("count", 20) && name.contains(q)) {
                    items.add(conversation(state, me, peer, last.get(peer)));
                    if (group != null) groups.add(group.deepCopy());
                    else if (chat == null) ids.add(peer);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            if (p.getBool("extended")) result.add("profiles", AccountMethods.users(state, ids, p));
            if (p.getBool("extended")) result.add("groups", groups);
            return result;
        });
        server.on("messages.getConversationMembers", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id");
            if (state.chats.containsKey(peer)) return chatMembers(state, me, state.chats.get(peer), p);
            AccountMethods.user(state, peer);
            JsonArray items = new JsonArray();
            for (int id : new int[]{me, peer}) {
                JsonObject member = new JsonObject();
                member.addProperty("member_id", id);
                member.addProperty("can_kick", false);
                items.add(member);
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            result.add("profiles", AccountMethods.users(state, java.util.Arrays.asList(me, peer), p));
            return result;
        });
        server.on("messages.setActivity", p -> {
            int me = p.userId();
            int peer = p.getInt("peer_id", p.getInt("user_id", 0));
            AccountMethods.user(state, peer);
            JsonArray update = new JsonArray();
            update.add("audiomessage".equals(p.get("type", "typing")) ? 64 : 63);
            update.add(me);
            update.add(array(me));
            update.add(1);
            update.add(System.currentTimeMillis() / 1000);
            state.addEvent(peer, update);
            return new JsonPrimitive(1);
        });
        server.on("messages.markAsListened", p -> {
            int me = p.userId();
            State.Message m = find(state, me, p.getInt("message_id"));
            if (m.toId != me) throw new ApiError(100, "One of the parameters specified was missing or invalid: message_id");
            m.listened = true;
            state.addEvent(me, array(2, m.id, 4096, m.fromId));
            state.addEvent(m.fromId, array(2, m.id, 4096, me));
            return new JsonPrimitive(1);
        });
        registerChats(server);
        server.on("messages.acceptMessageRequest", p -> messageRequest(state, p, true));
        server.on("messages.rejectMessageRequest", p -> messageRequest(state, p, false));
        server.on("messages.rejectAllMessageRequests", p -> {
            int me = p.userId();
            for (String key : new ArrayList<>(state.messageRequests.keySet())) {
                if (key.startsWith(me + ":") && state.messageRequests.get(key) == 1) state.messageRequests.put(key, 3);
            }
            return new JsonPrimitive(1);
        });
        server.on("messages.allowMessagesFromGroup", p -> groupMessages(state, p, true));
        server.on("messages.denyMessagesFromGroup", p -> groupMessages(state, p, false));
        server.on("messages.createChat", p -> {
            int me = p.userId();
            JsonArray members = new JsonArray();
            members.add(me);
            for (int id : p.getInts("user_ids")) {
                AccountMethods.user(state, id);
                if (id != me) members.add(id);
            }
            int chatId = 1;
            for (int peer : state.chats.keySet()) chatId = Math.max(chatId, peer - 2000000000 + 1);
            JsonObject chat = new JsonObject();
            chat.addProperty("id", chatId);
            chat.addProperty("title", p.get("title", ""));
            chat.addProperty("admin_id", me);
            chat.add("members", members);
            // A disappearing ("casper") chat says so in its settings.
            if (p.getBool("is_disappearing")) chat.addProperty("is_disappearing", true);
            state.chats.put(2000000000 + chatId, chat);
            return new JsonPrimitive(chatId);
        });
        server.on("messages.getLongPollServer", p -> {
            JsonObject result = new JsonObject();
            result.addProperty("key", LongPoll.key(p.userId()));
            result.addProperty("server", "http://" + server.address() + "/lp");
            result.addProperty("ts", state.ts);
            if (p.getBool("need_pts")) result.addProperty("pts", state.pts);
            return result;
        });
        server.on("messages.getLongPollHistory", p -> {
            int me = p.userId();
            int pts = p.getInt("pts");
            JsonArray history = new JsonArray();
            List<Integer> ids = new ArrayList<>();
            for (State.Event e : state.events) {
                if (e.userId == me && e.pts > pts) {
                    history.add(e.update);
                    if (e.update.get(0).getAsInt() == 4) ids.add(e.update.get(1).getAsInt());
                }
            }
            JsonArray items = new JsonArray();
            List<Integer> peers = new ArrayList<>();
            for (State.Message m : state.messages) {
                if (ids.contains(m.id)) {
                    items.add(message(m, me));
                    peers.add(State.peerOf(m, me));
                }
            }
            JsonObject messages = new JsonObject();
            messages.addProperty("count", items.size());
            messages.add("items", items);
            JsonObject result = new JsonObject();
            result.add("history", history);
            result.add("messages", messages);
            result.add("profiles", AccountMethods.users(state, peers, p));
            result.addProperty("new_pts", state.pts);
            return result;
        });
    }

    /** Accepts (2) or rejects (3) the request of a peer who wrote first; the long poll tells it (52, kind 12). */
    private static JsonPrimitive messageRequest(State state, Params p, boolean accept) throws ApiError {
        int me = p.userId();
        int peer = p.getInt("peer_id");
        if (!state.chats.containsKey(peer)) AccountMethods.user(state, peer);
        state.messageRequests.put(me + ":" + peer, accept ? 2 : 3);
        state.addEvent(me, array(52, 12, peer, accept ? 1 : 2));
        return new JsonPrimitive(1);
    }

    private static JsonPrimitive groupMessages(State state, Params p, boolean allow) throws ApiError {
        int groupId = p.getInt("group_id");
        if (!state.groups.containsKey(groupId)) throw new ApiError(100, "One of the parameters specified was missing or invalid: group_id");
        if (allow) state.groupsAllowedToWrite.add(p.userId() + ":" + groupId);
        else state.groupsAllowedToWrite.remove(p.userId() + ":" + groupId);
        return new JsonPrimitive(1);
    }

    private static State.Message find(State state, int viewer, int id) throws ApiError {
        for (State.Message m : state.messages) if (m.id == id && state.visiblePeer(m, viewer) != 0) return m;
        throw new ApiError(100, "One of the parameters specified was missing or invalid: message " + id);
    }

    /** A message as another one quotes (reply_message) or forwards (fwd_messages) it. */
    private static JsonObject nested(State.Message m, int viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", m.id);
        json.addProperty("date", m.date);
        json.addProperty("peer_id", State.peerOf(m, viewer));
        json.addProperty("from_id", m.fromId);
        json.addProperty("text", m.text);
        json.addProperty("conversation_message_id", m.conversationMessageId);
        json.add("attachments", m.attachments.deepCopy());
        return json;
    }

    static JsonObject message(State.Message m, int viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", m.id);
        json.addProperty("date", m.date);
        json.addProperty("peer_id", State.peerOf(m, viewer));
        json.addProperty("from_id", m.fromId);
        json.addProperty("out", m.fromId == viewer ? 1 : 0);
        json.addProperty("text", m.text);
        json.addProperty("conversation_message_id", m.conversationMessageId);
        json.addProperty("random_id", m.randomId);
        json.add("attachments", m.attachments.deepCopy());
        json.add("fwd_messages", m.fwd.deepCopy());
        if (m.reply != null) json.add("reply_message", m.reply.deepCopy());
        // Both flags are fixed at false in this stub. The real API reports important as true for a
        // message the user has marked as important.
        json.addProperty("important", false);
        json.addProperty("is_hidden", false);
        json.addProperty("was_listened", m.listened);
        if (m.payload != null) json.addProperty("payload", m.payload);
        if (m.geo != null) json.add("geo", m.geo.deepCopy());
        if (m.keyboard != null) json.add("keyboard", m.keyboard.deepCopy());
        if (m.template != null) json.add("template", m.template.deepCopy());
        if (m.action != null) {
            JsonObject action = new JsonObject();
            action.addProperty("type", m.action);
            action.addProperty("member_id", m.memberId != 0 ? m.memberId : m.fromId);
            json.add("action", action);
        }
        return json;
    }

    private static JsonObject conversation(State state, int me, int peer, State.Message last) {
        JsonObject chat = state.chats.get(peer);
        JsonObject peerJson = new JsonObject();
        peerJson.addProperty("id", peer);
        peerJson.addProperty("type", chat != null ? "chat" : peer < 0 ? "group" : "user");
        peerJson.addProperty("local_id", chat != null ? peer - 2000000000 : Math.abs(peer));
        JsonObject canWrite = new JsonObject();
        // can_write is always allowed here. The real API gives allowed false, with a reason, where
        // the viewer may not write to the peer, for example because of privacy settings or a
        // block.
        canWrite.addProperty("allowed", true);
        JsonObject json = new JsonObject();
        json.add("peer", peerJson);
        json.addProperty("in_read", state.readTill.getOrDefault(me + ":" + peer, 0));
        json.addProperty("out_read", state.readTill.getOrDefault(peer + ":" + me, 0));
        json.addProperty("last_message_id", last == null ? 0 : last.id);
        json.addProperty("unread_count", unreadCount(state, me, peer));
        json.add("can_write", canWrite);
        if (chat != null) {
            JsonObject settings = new JsonObject();
            settings.addProperty("title", chat.get("title").getAsString());
            settings.addProperty("owner_id", chat.get("admin_id").getAsInt());
            settings.addProperty("members_count", chat.getAsJsonArray("members").size());
            if (chat.has("is_disappearing")) settings.addProperty("is_disappearing", true);
            settings.add("active_ids", chat.getAsJsonArray("members").deepCopy());
            // The viewer's place in the chat and what the chat lets them do: its owner and admins rename it and remove members.
            boolean in = contains(chat, "members", me);
            boolean admin = in && isAdmin(chat, me);
            settings.addProperty("state", in ? "in" : contains(chat, "kicked", me) ? "kicked" : "left");
            JsonArray admins = chat.has("admins") ? chat.getAsJsonArray("admins").deepCopy() : new JsonArray();
            admins.add(chat.get("admin_id").getAsInt());
            settings.add("admin_ids", admins);
            JsonObject acl = new JsonObject();
            acl.addProperty("can_invite", in);
            acl.addProperty("can_change_info", admin);
            acl.addProperty("can_moderate", admin);
            acl.addProperty("can_promote_users", in && chat.get("admin_id").getAsInt() == me);
            settings.add("acl", acl);
            json.add("chat_settings", settings);
            // The chat's look (its dialog theme), as the chat was given it: "pink", "purple", "orange".
            if (chat.has("style")) json.addProperty("style", chat.get("style").getAsString());
            // A bot's keyboard in the chat (seeded as the chat's "keyboard")
            if (chat.has("keyboard")) json.add("current_keyboard", chat.get("keyboard").deepCopy());
        }
        JsonObject bar = state.bars.get(me + ":" + peer);
        if (bar != null) json.add("conversation_bar", bar.deepCopy());
        JsonObject silence = state.silence.get(me + ":" + peer);
        if (silence != null) json.add("push_settings", silence.deepCopy());
        // The business notifications the viewer has here: how many are unread, the latest message and the service page.
        JsonObject notify = state.businessNotify.get(me + ":" + peer);
        if (notify != null) {
            JsonObject info = new JsonObject();
            info.addProperty("last_message_id", last == null ? 0 : last.id);
            info.addProperty("unread_count", notify.get("unread_count").getAsInt());
            info.addProperty("service_url", notify.get("service_url").getAsString());
            json.add("business_notify_info", info);
        }
        Integer pinnedId = state.pinned.get(conversationKey(me, peer));
        if (pinnedId != null) {
            for (State.Message m : state.messages) if (m.id == pinnedId) json.add("pinned_message", message(m, me));
        }
        // A request still pending (1) or rejected (3): from the chat's admin, or from the user who wrote first.
        Integer request = state.messageRequests.get(me + ":" + peer);
        if (request != null && request != 2) {
            JsonObject data = new JsonObject();
            data.addProperty("status", request == 1 ? "pending" : "rejected");
            data.addProperty("inviter_id", chat != null ? chat.get("admin_id").getAsInt() : peer);
            json.add("message_request_data", data);
        }
        return json;
    }

    private static String conversationKey(int me, int peer) {
        return peer >= 2000000000 ? String.valueOf(peer) : Math.min(me, peer) + ":" + Math.max(me, peer);
    }

    private static void pinEvent(State state, int me, int peer, int msgId) {
        JsonObject chat = state.chats.get(peer);
        if (chat == null) {
            state.addEvent(me, array(52, 5, peer, msgId));
            if (peer != me) state.addEvent(peer, array(52, 5, me, msgId));
        } else {
            for (int i = 0; i < chat.getAsJsonArray("members").size(); i++) {
                state.addEvent(chat.getAsJsonArray("members").get(i).getAsInt(), array(52, 5, peer, msgId));
            }
        }
    }

    private static int unreadCount(State state, int me, int peer) {
        int read = state.readTill.getOrDefault(me + ":" + peer, 0);
        int count = 0;
        for (State.Message m : state.messages) if (m.fromId == peer && m.toId == me && m.id > read) count++;
        return count;
    }

    private static Map<Integer, State.Message> lastMessages(State state, int me) {
        Map<Integer, State.Message> last = new LinkedHashMap<>();
        for (State.Message m : state.messages) {
            int peer = state.visiblePeer(m, me);
            if (peer != 0) last.put(peer, m);
        }
        return last;
    }

    /** {count, items}, with the profiles of the items' peers and senders when extended=1. */
    private static JsonObject page(State state, Params p, int count, JsonArray items) throws ApiError {
        JsonObject result = new JsonObject();
        result.addProperty("count", count);
        result.add("items", items);
        if (p.getBool("extended")) {
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                JsonObject msg = item.has("last_message") ? item.getAsJsonObject("last_message") : item;
                if (msg.has("from_id")) ids.add(msg.get("from_id").getAsInt());
                if (msg.has("peer_id")) ids.add(msg.get("peer_id").getAsInt());
                if (item.has("peer")) ids.add(item.getAsJsonObject("peer").get("id").getAsInt());
            }
            result.add("profiles", AccountMethods.users(state, ids, p));
        }
        return result;
    }

    /** The long-poll update of an added message, as the viewer on the other side of peer sees it. */
    private static JsonArray addEvent(State.Message m, int peer, int flags) {
        JsonObject extra = new JsonObject();
        extra.addProperty("title", "");
        if (m.action != null) {
            extra.addProperty("source_act", m.action);
            extra.addProperty("source_mid", m.fromId);
        }
        JsonObject attachments = new JsonObject();
        for (int i = 0; i < m.attachments.size(); i++) {
            JsonObject a = m.attachments.get(i).getAsJsonObject();
            String type = a.get("type").getAsString();
            JsonObject item = a.getAsJsonObject(type);
            attachments.addProperty("attach" + (i + 1) + "_type", type);
            if ("sticker".equals(type)) {
                // a sticker is named by its id, with its pack
                attachments.addProperty("attach" + (i + 1), item.get("sticker_id").getAsInt());
                attachments.addProperty("attach" + (i + 1) + "_product_id", item.get("product_id").getAsInt());
                continue;
            }
            if (!item.has("id") || !item.has("owner_id")) {
                // a link has no id of its own: it is named by its address
                attachments.addProperty("attach" + (i + 1), item.has("url") ? item.get("url").getAsString() : "");
                continue;
            }
            attachments.addProperty("attach" + (i + 1), item.get("owner_id").getAsInt() + "_" + item.get("id").getAsInt());
        }
        JsonArray update = array(4, m.id, flags, peer, (int) m.date);
        update.add(m.text);
        update.add(extra);
        update.add(attachments);
        update.add(m.randomId);
        update.add(m.conversationMessageId);
        update.add(0);
        return update;
    }

    static JsonArray array(int... values) {
        JsonArray array = new JsonArray();
        for (int v : values) array.add(v);
        return array;
    }

    /** Group chats: renaming, leaving and coming back, removing a member; only the owner and admins rename and remove others. */
    private static void registerChats(StubServer server) {
        State state = server.state;
        server.on("messages.editChat", p -> {
            JsonObject chat = chat(state, p);
            if (!isAdmin(chat, p.userId()) || !contains(chat, "members", p.userId())) throw new ApiError(925, "You are not admin of this chat");
            chat.addProperty("title", p.get("title"));
            // The members are told that the chat changed (52, of type 1: its title), so their apps load it again.
            for (JsonElement member : chat.getAsJsonArray("members")) state.addEvent(member.getAsInt(), array(52, 1, 2000000000 + p.getInt("chat_id"), p.userId()));
            return new JsonPrimitive(1);
        });
        server.on("messages.getInviteLink", p -> {
            // A chat's invite link, made on first asking; reset (the owner's or an admin's) makes a new one, the old stops working.
            JsonObject chat = state.chats.get(p.getInt("peer_id"));
            if (chat == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: peer_id is undefined");
            if (!contains(chat, "members", p.userId())) throw new ApiError(917, "You don't have access to this chat");
            boolean reset = p.getBool("reset");
            if (reset && !isAdmin(chat, p.userId())) throw new ApiError(919, "You can't do that");
            if (reset || !chat.has("invite_link")) {
                state.inviteLinks++;
                chat.addProperty("invite_link", "https://vk.me/join/" + Integer.toHexString(chat.get("id").getAsInt() * 7919 + state.inviteLinks * 104729));
            }
            JsonObject result = new JsonObject();
            result.add("link", chat.get("invite_link"));
            return result;
        });
        server.on("messages.getChatPreview", p -> {
            // What an invite link leads to: the chat's title, members and whether the asker is one of them.
            Map.Entry<Integer, JsonObject> found = chatByLink(state, p.get("link", ""));
            JsonObject chat = found.getValue();
            JsonObject preview = new JsonObject();
            preview.addProperty("admin_id", chat.get("admin_id").getAsInt());
            preview.addProperty("title", chat.get("title").getAsString());
            preview.addProperty("local_id", found.getKey() - 2000000000);
            preview.add("members", chat.getAsJsonArray("members").deepCopy());
            preview.addProperty("members_count", chat.getAsJsonArray("members").size());
            preview.addProperty("is_member", contains(chat, "members", p.userId()));
            JsonArray profiles = new JsonArray();
            for (JsonElement member : chat.getAsJsonArray("members")) {
                if (member.getAsInt() > 0) profiles.add(AccountMethods.user(state, member.getAsInt()));
            }
            JsonObject result = new JsonObject();
            result.add("preview", preview);
            result.add("profiles", profiles);
            return result;
        });
        server.on("messages.joinChatByInviteLink", p -> {
            // The asker joins the chat of the link (one who was removed from it may not).
            Map.Entry<Integer, JsonObject> found = chatByLink(state, p.get("link", ""));
            JsonObject chat = found.getValue();
            int me = p.userId();
            if (contains(chat, "kicked", me)) throw new ApiError(15, "Access denied");
            remove(chat, "left", me);
            remove(chat, "invited", me);
            if (!contains(chat, "members", me)) add(chat, "members", me);
            JsonObject result = new JsonObject();
            result.addProperty("chat_id", found.getKey() - 2000000000);
            return result;
        });
        server.on("messages.removeChatUser", p -> {
            int me = p.userId();
            JsonObject chat = chat(state, p);
            int member = p.getInt("member_id", p.getInt("user_id", 0));
            if (!contains(chat, "members", member)) throw new ApiError(935, "User not found in chat");
            if (member != me && (!isAdmin(chat, me) || chat.get("admin_id").getAsInt() == member)) throw new ApiError(15, "Access denied: can't remove this user");
            remove(chat, "members", member);
            add(chat, member == me ? "left" : "kicked", member);
            return new JsonPrimitive(1);
        });
        server.on("messages.addChatUser", p -> {
            int me = p.userId();
            JsonObject chat = chat(state, p);
            int user = p.getInt("user_id");
            boolean returning = user == me && contains(chat, "left", me);
            if (!returning && (!contains(chat, "members", me) || contains(chat, "kicked", user))) throw new ApiError(15, "Access denied");
            remove(chat, "left", user);
            if (!contains(chat, "members", user)) add(chat, "members", user);
            return new JsonPrimitive(1);
        });
    }

    /** The chat whose invite link is [link]; an unknown or reset link is an error. */
    private static Map.Entry<Integer, JsonObject> chatByLink(State state, String link) throws ApiError {
        for (Map.Entry<Integer, JsonObject> e : state.chats.entrySet()) {
            if (e.getValue().has("invite_link") && e.getValue().get("invite_link").getAsString().equals(link)) return e;
        }
        throw new ApiError(917, "The invite link is not valid");
    }

    private static JsonObject chat(State state, Params p) throws ApiError {
        JsonObject chat = state.chats.get(2000000000 + p.getInt("chat_id"));
        if (chat == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: chat_id is undefined");
        return chat;
    }

    private static JsonObject chatMembers(State state, int me, JsonObject chat, Params p) throws ApiError {
        int owner = chat.get("admin_id").getAsInt();
        boolean admin = isAdmin(chat, me);
        JsonArray items = new JsonArray();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < chat.getAsJsonArray("members").size(); i++) {
            int id = chat.getAsJsonArray("members").get(i).getAsInt();
            ids.add(id);
            JsonObject member = new JsonObject();
            member.addProperty("member_id", id);
            // Every member gets the owner as invited_by and the same fixed join_date. The real API
            // gives each member their own inviter and join date.
            member.addProperty("invited_by", owner);
            member.addProperty("join_date", 1765500000);
            member.addProperty("is_admin", isAdmin(chat, id));
            if (id == owner) member.addProperty("is_owner", true);
            member.addProperty("can_kick", admin && id != me && id != owner);
            items.add(member);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", items.size());
        result.add("items", items);
        result.add("profiles", AccountMethods.users(state, ids, p));
        return result;
    }

    private static boolean isAdmin(JsonObject chat, int user) {
        return chat.get("admin_id").getAsInt() == user || contains(chat, "admins", user);
    }

    private static boolean contains(JsonObject chat, String list, int user) {
        return chat.has(list) && chat.getAsJsonArray(list).contains(new JsonPrimitive(user));
    }

    private static void add(JsonObject chat, String list, int user) {
        if (!chat.has(list)) chat.add(list, new JsonArray());
        chat.getAsJsonArray(list).add(user);
    }

    private static void remove(JsonObject chat, String list, int user) {
        if (chat.has(list)) chat.getAsJsonArray(list).remove(new JsonPrimitive(user));
    }
}
