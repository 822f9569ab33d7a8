package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in server knows, kept in memory for the run and seeded from stub-data.json:
 * users and their tokens, groups and their members, the account, messages, likes, long-poll
 * events and uploaded files. Handlers lock it (synchronized) while they read or change it.
 */
public class State {
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /** The device contacts each user imported, by "deviceId:device_local_id:phone". */
    public final Map<Integer, Map<String, JsonObject>> contacts = new HashMap<>();
    public final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
    public final Map<Integer, Set<Integer>> groupMembers = new HashMap<>();
    public final JsonObject account;
    public final List<Message> messages = new ArrayList<>();
    /** "viewer:peer" to the id of the last message from peer that viewer has read. */
    public final Map<String, Integer> readTill = new HashMap<>();
    /** "viewer:peer" to the state of peer's message request to viewer: 1 pending, 2 accepted, 3 rejected. */
    public final Map<String, Integer> messageRequests = new HashMap<>();
    /** Group chats by peer id (2000000000 + chat id): {id, title, admin_id, members: [user ids]}. */
    public final Map<Integer, JsonObject> chats = new LinkedHashMap<>();
    /** How many invite links the chats have been given (each new link differs from the ones before). */
    public int inviteLinks;
    /** The pinned message of each conversation (State.conversationKey), by its id. */
    public final Map<String, Integer> pinned = new HashMap<>();
    /** The bar over a conversation that a viewer sees, by "viewer:peer": {name, text, icon, buttons: [{id, text, type, value}]}. */
    public final Map<String, JsonObject> bars = new HashMap<>();
    /** The conversations a viewer muted, by "viewer:peer": {disabled_until (unix seconds, -1: for good), no_sound}. */
    public final Map<String, JsonObject> silence = new HashMap<>();
    /** The business notifications a viewer has in a conversation, by "viewer:peer": {unread_count, service_url}. */
    public final Map<String, JsonObject> businessNotify = new HashMap<>();
    /** "user:group" for the communities a user lets write to him. */
    public final Set<String> groupsAllowedToWrite = new HashSet<>();
    /** "type:owner_id:item_id" to the users who like it. */
    public final Map<String, Set<Integer>> likes = new HashMap<>();
    public final List<Event> events = new ArrayList<>();
    public final Map<String, Upload> uploads = new HashMap<>();
    /** Polls by "ownerId_pollId" (question, answers, multiple, anonymous, closed); votes, by poll, of each user. */
    public final Map<String, JsonObject> polls = new LinkedHashMap<>();
    public final Map<String, Map<Integer, List<Integer>>> pollVotes = new HashMap<>();
    /** Saved documents and photos by their attachment name ("doc100_1"). */
    public final Map<String, JsonObject> attachments = new HashMap<>();
    /** Audios by "ownerId_audioId"; a deleted one stays until the run ends, for audio.restore. */
    public final Map<String, JsonObject> audios = new LinkedHashMap<>();
    public final Set<String> deletedAudios = new HashSet<>();
    /** Playlists by "ownerId_playlistId", each with its "audios" (names of audios). */
    public final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    /** The audio each user or group (negative id) broadcasts to its status. */
    public final Map<Integer, String> broadcasts = new HashMap<>();
    /** The artists (by id) the user follows. */
    public final Set<String> followedArtists = new HashSet<>();
    /** "userId:ownerId_episodeId" of the podcast episodes each user saved to faves. */
    public final Set<String> favedEpisodes = new HashSet<>();
    /** "userId:ownerId_id" of the narratives each user saved to faves. */
    public final Set<String> favedNarratives = new HashSet<>();
    /** The podcasts whose new episodes each user is notified of: "user:owner". */
    public final Set<String> podcastSubscriptions = new HashSet<>();
    public final List<JsonObject> posts = new ArrayList<>();
    /** "userId:answerId" of the feed's feedback polls. */
    public final Set<String> pollAnswers = new HashSet<>();
    /** "viewer:owner_id:post_id" of the posts each user hid from the feed. */
    public final Set<String> ignoredPosts = new HashSet<>();
    /** "user:owner" whose posts the user's feed leaves out, until the time (ms) given. */
    public final Map<String, Long> bannedSources = new HashMap<>();
    /** The feedback poll the feed shows until the user answers it (none when the seed has none). */
    public final JsonObject feedbackPoll;
    /** The poster backgrounds by category and the poster text limit (wall.getPosterSettings). */
    public final JsonObject posterSettings;
    /** The special events running now (store.getSpecialEvents): each with its popup's texts, friends and button. */
    public final JsonArray specialEvents = new JsonArray();
    /** The menu: its sections (name, enabled, smart), the games and the super app's services. */
    public final JsonObject menu;
    /** Friendships as "smallerId:largerId", and friend requests as "fromId:toId". */
    public final Set<String> friends = new HashSet<>();
    public final Set<String> friendRequests = new HashSet<>();
    /** "userId:messageId" of the messages a user deleted for himself. */
    public final Set<String> hidden = new HashSet<>();
    /** Goods by "ownerId_itemId"; carts by "userId:groupId" (item id to quantity). */
    public final Map<String, JsonObject> goods = new LinkedHashMap<>();
    public final Map<String, Map<Integer, Integer>> carts = new HashMap<>();
    /** Order settings (delivery address...) by "userId:groupId", and the orders placed. */
    public final Map<String, Map<String, String>> orderSettings = new HashMap<>();
    public final List<JsonObject> orders = new ArrayList<>();
    /** The orders users placed before the run ({user_id, group_id, date, items: {good id: amount}, address...}). */
    public final List<JsonObject> orderSeed = new ArrayList<>();
    /** What users saved: {user_id, type: "product", item: "ownerId_itemId"} or {user_id, type: "link", link}. */
    public final List<JsonObject> faves = new ArrayList<>();
    /** Tags that link goods to users' photos and videos: {id, owner_id, content_type, item, is_active}. */
    public final List<JsonObject> tags = new ArrayList<>();
    /** The on-device ML models the server offers (account.getModels): {name, background, url, version, meta_url, meta_version}. */
    public final List<JsonObject> mlModels = new ArrayList<>();
    /**
     * The store's sticker packs: {id, title, user_ids (who has the pack), stickers: [{sticker_id,
     * images, images_with_background, animation_url, words (the dictionary's words for it)}]}.
     */
    public final List<JsonObject> stickerPacks = new ArrayList<>();
    /** Places on the map (places.search) and the countries they lie in. */
    public final List<JsonObject> places = new ArrayList<>();
    public final List<JsonObject> countries = new ArrayList<>();
    /** Narratives (collections of an owner's stories) by "ownerId_id"; a deleted one gets is_deleted. */
    public final Map<String, JsonObject> narratives = new LinkedHashMap<>();
    /** The order form every shop asks for: its ways of delivery and their fields. */
    public JsonObject orderForm;
    /** The cities the reference lists name (id, title, country_id). */
    public final com.google.gson.JsonArray cities = new com.google.gson.JsonArray();
    /** Videos by "ownerId_videoId"; "userId:ownerId_videoId" of the videos users added to their own. */
    public final Map<String, JsonObject> videos = new LinkedHashMap<>();
    public final Set<String> addedVideos = new HashSet<>();
    /** The gifts a live's viewers may send: {id, title, price (votes; 0: free), thumb, gifts_left (a limited one)}. */
    public final List<JsonObject> liveGifts = new ArrayList<>();
    /** The votes users have left after sending gifts (until then: their seeded "votes"). */
    public final Map<Integer, Integer> votes = new HashMap<>();
    /** Who watches each live ("ownerId_videoId"): user id to the time (ms) of his last heartbeat. */
    public final Map<String, Map<Integer, Long>> liveViewers = new HashMap<>();
    /** "userId:ownerId" of the owners whose lives the user hears no more of. */
    public final Set<String> liveNotificationsBlocked = new HashSet<>();
    /** When the server started: the lives seeded without a start time began then. */
    public final long started = System.currentTimeMillis();
    public int ts = 1;
    public int pts = 1;
    public int nextId = 1;

    public static class Message {
        public int id;
        public int fromId;
        public int toId;
        public long date;
        public String text;
        public int randomId;
        public int conversationMessageId;
        public JsonArray attachments = new JsonArray();
        /** A voice message that its receiver listened to. */
        public boolean listened;
        /** The message this one replies to (null: none) and the messages it forwards, as sent. */
        public JsonObject reply;
        public JsonArray fwd = new JsonArray();
        /** The action of a service message ("chat_screenshot"...); null for a plain one. */
        public String action;
        /** The user a service message's action is about ("chat_invite_user": the one invited); 0: its sender. */
        public int memberId;
        /** The payload of the bot button that sent it (null: typed). */
        public String payload;
        /** The place sent with it ({type: point, coordinates: {latitude, longitude}}); null: none. */
        public JsonObject geo;
        /** A bot's keyboard inside the message ({inline, author_id, buttons}) and its cards ({type: carousel, elements}); null: none. */
        public JsonObject keyboard;
        public JsonObject template;
    }

    /** One long-poll update for one user. */
    public static class Event {
        public int ts;
        public int pts;
        public int userId;
        public JsonArray update;
    }

    public static class Upload {
        public byte[] bytes;
        public String fileName;
        public String kind;
        public Map<String, String> fields;
        public int userId;
    }

    public State(InputStream seed) {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("tokens").entrySet()) {
            tokens.put(e.getKey(), e.getValue().getAsInt());
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("id").getAsInt(), u.getAsJsonObject());
        }
        for (JsonElement g : data.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            Set<Integer> members = new HashSet<>();
            for (JsonElement m : group.remove("members").getAsJsonArray()) members.add(m.getAsInt());
            groups.put(group.get("id").getAsInt(), group);
            groupMembers.put(group.get("id").getAsInt(), members);
        }
        for (JsonElement f : data.getAsJsonArray("friends")) {
            JsonArray pair = f.getAsJsonArray();
            int a = pair.get(0).getAsInt();
            int b = pair.get(1).getAsInt();
            friends.add(Math.min(a, b) + ":" + Math.max(a, b));
        }
        account = data.getAsJsonObject("account");
        for (JsonElement a : data.getAsJsonArray("audios")) {
            JsonObject audio = a.getAsJsonObject();
            audios.put(audio.get("owner_id").getAsInt() + "_" + audio.get("id").getAsInt(), audio);
        }
        for (JsonElement pl : data.getAsJsonArray("playlists")) {
            JsonObject playlist = pl.getAsJsonObject();
            playlists.put(playlist.get("owner_id").getAsInt() + "_" + playlist.get("id").getAsInt(), playlist);
        }
        for (JsonElement g : data.getAsJsonArray("goods")) {
            JsonObject good = g.getAsJsonObject();
            goods.put(good.get("owner_id").getAsInt() + "_" + good.get("id").getAsInt(), good);
        }
        orderForm = data.getAsJsonObject("order_form");
        if (data.has("orders")) for (JsonElement o : data.getAsJsonArray("orders")) orderSeed.add(o.getAsJsonObject());
        if (data.has("chats")) for (JsonElement c : data.getAsJsonArray("chats")) {
            JsonObject chat = c.getAsJsonObject();
            int peer = 2000000000 + chat.get("id").getAsInt();
            chats.put(peer, chat);
            // The users it lists as "invited" have its admin's request to join it pending.
            if (chat.has("invited")) for (JsonElement u : chat.getAsJsonArray("invited")) messageRequests.put(u.getAsInt() + ":" + peer, 1);
        }
        if (data.has("bars")) for (JsonElement b : data.getAsJsonArray("bars")) {
            JsonObject bar = b.getAsJsonObject();
            bars.put(bar.get("user_id").getAsInt() + ":" + bar.get("peer_id").getAsInt(), bar.getAsJsonObject("bar"));
        }
        if (data.has("business_notify")) for (JsonElement b : data.getAsJsonArray("business_notify")) {
            JsonObject info = b.getAsJsonObject();
            businessNotify.put(info.get("user_id").getAsInt() + ":" + info.get("peer_id").getAsInt(), info);
        }
        if (data.has("faves")) for (JsonElement f : data.getAsJsonArray("faves")) faves.add(f.getAsJsonObject());
        if (data.has("tags")) for (JsonElement t : data.getAsJsonArray("tags")) tags.add(t.getAsJsonObject());
        if (data.has("ml_models")) for (JsonElement m : data.getAsJsonArray("ml_models")) mlModels.add(m.getAsJsonObject());
        if (data.has("places")) for (JsonElement pl : data.getAsJsonArray("places")) places.add(pl.getAsJsonObject());
        if (data.has("sticker_packs")) for (JsonElement sp : data.getAsJsonArray("sticker_packs")) stickerPacks.add(sp.getAsJsonObject());
        if (data.has("countries")) for (JsonElement c : data.getAsJsonArray("countries")) countries.add(c.getAsJsonObject());
        if (data.has("narratives")) for (JsonElement n : data.getAsJsonArray("narratives")) {
            JsonObject narrative = n.getAsJsonObject();
            narratives.put(narrative.get("owner_id").getAsInt() + "_" + narrative.get("id").getAsInt(), narrative);
        }
        if (data.has("cities")) cities.addAll(data.getAsJsonArray("cities"));
        for (JsonElement post : data.getAsJsonArray("posts")) posts.add(post.getAsJsonObject());
        if (data.has("videos")) {
            for (JsonElement v : data.getAsJsonArray("videos")) {
                JsonObject video = v.getAsJsonObject();
                videos.put(video.get("owner_id").getAsInt() + "_" + video.get("id").getAsInt(), video);
            }
        }
        if (data.has("live_gifts")) for (JsonElement g : data.getAsJsonArray("live_gifts")) liveGifts.add(g.getAsJsonObject());
        feedbackPoll = data.getAsJsonObject("feedback_poll");
        posterSettings = data.getAsJsonObject("poster_settings");
        if (data.has("special_events")) specialEvents.addAll(data.getAsJsonArray("special_events"));
        menu = data.getAsJsonObject("menu");
        if (data.has("polls")) for (JsonElement pl : data.getAsJsonArray("polls")) {
            JsonObject poll = pl.getAsJsonObject();
            polls.put(poll.get("owner_id").getAsInt() + "_" + poll.get("id").getAsInt(), poll);
        }
        // The messages last: their attachments name the posts, videos and polls seeded above.
        for (JsonElement m : data.getAsJsonArray("messages")) {
            JsonObject json = m.getAsJsonObject();
            JsonArray attached = new JsonArray();
            if (json.has("attachments")) for (JsonElement a : json.getAsJsonArray("attachments")) {
                JsonObject attachment = a.isJsonPrimitive() ? attachment(a.getAsString()) : a.getAsJsonObject();
                if (attachment == null) throw new IllegalArgumentException("stub-data.json: no attachment " + a);
                attached.add(attachment);
            }
            Message added = addMessage(json.get("from_id").getAsInt(), json.get("to_id").getAsInt(),
                    json.get("text").getAsString(), json.get("date").getAsLong(), 0, attached);
            if (json.has("keyboard")) added.keyboard = json.getAsJsonObject("keyboard");
            if (json.has("template")) added.template = json.getAsJsonObject("template");
        }
        // A request to join a chat is its admin's invitation, a service message of the chat (so that the chat,
        // with no message before, comes with the conversations).
        for (Map.Entry<Integer, JsonObject> chat : chats.entrySet()) {
            if (chat.getValue().has("invited")) for (JsonElement u : chat.getValue().getAsJsonArray("invited")) {
                Message invite = addMessage(chat.getValue().get("admin_id").getAsInt(), chat.getKey(), "", started / 1000, 0, new JsonArray());
                invite.action = "chat_invite_user";
                invite.memberId = u.getAsInt();
            }
        }
        for (JsonElement l : data.getAsJsonArray("likes")) {
            JsonObject like = l.getAsJsonObject();
            Set<Integer> who = likes(like.get("type").getAsString(), like.get("owner_id").getAsInt(), like.get("item_id").getAsInt());
            for (JsonElement id : like.getAsJsonArray("user_ids")) who.add(id.getAsInt());
        }
    }

    /**
     * An attachment by its name as the API gives it (type, owner, id: "video-1_1", "wall-1_1",
     * "poll-1_1"), as a message carries it: a kept document or photo, else the seeded or posted
     * video, post or poll of that name; null when there is none.
     */
    /** The pack that holds the sticker, null when none does. */
    public synchronized JsonObject stickerPack(int stickerId) {
        for (JsonObject pack : stickerPacks) {
            for (JsonElement s : pack.getAsJsonArray("stickers")) {
                if (s.getAsJsonObject().get("sticker_id").getAsInt() == stickerId) return pack;
            }
        }
        return null;
    }

    /** The sticker as the API gives it (without the dictionary's words), null when no pack holds it. */
    public synchronized JsonObject sticker(int stickerId) {
        JsonObject pack = stickerPack(stickerId);
        if (pack == null) return null;
        for (JsonElement s : pack.getAsJsonArray("stickers")) {
            JsonObject sticker = s.getAsJsonObject();
            if (sticker.get("sticker_id").getAsInt() != stickerId) continue;
            JsonObject out = sticker.deepCopy();
            out.remove("words");
            out.addProperty("product_id", pack.get("id").getAsInt());
            return out;
        }
        return null;
    }

    public synchronized JsonObject attachment(String name) {
        JsonObject kept = attachments.get(name);
        if (kept != null) return kept;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(video|wall|poll)(-?\\d+)_(\\d+)$").matcher(name);
        if (!m.matches()) return null;
        String type = m.group(1);
        String key = m.group(2) + "_" + m.group(3);
        JsonObject body = null;
        if (type.equals("video")) body = videos.get(key);
        if (type.equals("poll")) body = polls.containsKey(key) ? poll(key, 0) : null;
        if (type.equals("wall")) for (JsonObject post : posts) {
            if (key.equals(post.get("owner_id").getAsInt() + "_" + post.get("id").getAsInt())) body = post;
        }
        if (body == null) return null;
        JsonObject attachment = new JsonObject();
        attachment.addProperty("type", type);
        attachment.add(type, body.deepCopy());
        return attachment;
    }

    /**
     * The poll "ownerId_pollId" as [viewer] sees it: each answer's votes and share of all votes,
     * the answers he voted for, and whether he still may vote.
     */
    public synchronized JsonObject poll(String key, int viewer) {
        JsonObject poll = polls.get(key).deepCopy();
        Map<Integer, List<Integer>> votes = pollVotes.computeIfAbsent(key, k -> new LinkedHashMap<>());
        int total = 0;
        for (List<Integer> answerIds : votes.values()) total += answerIds.size();
        for (JsonElement a : poll.getAsJsonArray("answers")) {
            JsonObject answer = a.getAsJsonObject();
            int count = 0;
            for (List<Integer> answerIds : votes.values()) if (answerIds.contains(answer.get("id").getAsInt())) count++;
            answer.addProperty("votes", count);
            answer.addProperty("rate", total == 0 ? 0.0 : Math.round(count * 1000.0 / total) / 10.0);
        }
        poll.addProperty("votes", votes.size());
        JsonArray mine = new JsonArray();
        if (votes.containsKey(viewer)) for (int id : votes.get(viewer)) mine.add(id);
        poll.add("answer_ids", mine);
        poll.addProperty("can_vote", !votes.containsKey(viewer) && !poll.get("closed").getAsBoolean());
        return poll;
    }

    public synchronized Message addMessage(int fromId, int toId, String text, long date, int randomId, JsonArray attachments) {
        Message m = new Message();
        m.id = nextId++;
        m.fromId = fromId;
        m.toId = toId;
        m.text = text;
        m.date = date;
        m.randomId = randomId;
        m.attachments = attachments;
        for (Message other : messages) {
            if (peerOf(other, fromId) == toId && (other.fromId == fromId || other.toId == fromId)) {
                m.conversationMessageId = Math.max(m.conversationMessageId, other.conversationMessageId);
            }
        }
        m.conversationMessageId++;
        messages.add(m);
        return m;
    }

    /** The other side of a dialog message for the given viewer, or 0 if the viewer doesn't see it. */
    public int visiblePeer(Message m, int viewer) {
        return hidden.contains(viewer + ":" + m.id) ? 0 : peerOf(m, viewer);
    }

    /** The other side of a dialog message for the given viewer, or 0 if the viewer isn't in it; a chat's message: the chat. */
    public static int peerOf(Message m, int viewer) {
        if (m.toId >= 2000000000) return m.toId;
        if (m.fromId == viewer) return m.toId;
        if (m.toId == viewer) return m.fromId;
        return 0;
    }

    public synchronized Set<Integer> likes(String type, int ownerId, int itemId) {
        return likes.computeIfAbsent(type + ":" + ownerId + ":" + itemId, k -> new HashSet<>());
    }

    /** Adds a long-poll update for a user and wakes the long-poll requests waiting for one. */
    public synchronized void addEvent(int userId, JsonArray update) {
        Event e = new Event();
        e.ts = ++ts;
        e.pts = ++pts;
        e.userId = userId;
        e.update = update;
        events.add(e);
        notifyAll();
    }
}
