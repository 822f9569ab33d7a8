/*
 * Serves the video, comment and live methods from state.videos, keyed OWNER_ID_VIDEO_ID; a live's
 * comments and gifts are appended to its live_events array, and each writer calls notifyAll on the
 * state, which needs that monitor held, so that a pollLive waiting on the same monitor wakes. The
 * ts of a long poll is a count of events seen: with ts 3 and five events stored, events 3 and 4
 * are returned along with ts 5.
 */
package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Videos: video.get (by names or an owner's list), video.add/delete to and from the user's videos,
 * video.getAlbumsByVideo, video.getDiscover (the vertical feed), video.getActionButtonStats,
 * video.getComments/createComment and video.getLongPollServer with GET /live_lp (a live's chat and gifts),
 * video.liveHeartbeat (who watches a live), video.liveGetGiftCatalog/liveSendGift and account.getBalance
 * (the votes gifts are paid with). A video's likes are the likes of type "video" (likes.*); its files are
 * given as addresses on this server ("/video/..." in the seed).
 *
 * The stand-in has no video encoder: each stream address of a video ("/video/OWNER_ID_..." ) answers
 * a short sound clip (a WAV tone of the video's length, at most 5 s), which the player plays as it
 * would the video's sound; an HLS address ("....m3u8", a live's) answers a live playlist whose window of
 * three-second segments moves on with the clock (and ends there once the live is over), each segment three
 * seconds of silence as packed MP3 audio (frames with no sound data: no encoder needed).
 */
final class VideoMethods {
    private VideoMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("video.get", p -> {
            List<JsonObject> found = new ArrayList<>();
            String names = p.get("videos", null);
            if (names != null) {
                for (String name : names.split(",")) {
                    String[] parts = name.trim().split("_");
                    if (parts.length < 2) throw new ApiError(100, "One of the parameters specified was missing or invalid: videos");
                    JsonObject video = state.videos.get(parts[0] + "_" + parts[1]);
                    if (video != null) found.add(video);
                }
            } else {
                int owner = p.getInt("owner_id", p.userId());
                for (Map.Entry<String, JsonObject> e : state.videos.entrySet()) {
                    if (e.getValue().get("owner_id").getAsInt() == owner || state.addedVideos.contains(owner + ":" + e.getKey())) {
                        found.add(e.getValue());
                    }
                }
            }
            Integer viewer = p.userId();
            return page(server, p, found, 100, p.getBool("extended"), v -> view(server, v, viewer), "owner_id");
        });
        server.on("video.add", p -> {
            String key = video(state, p).get("owner_id").getAsInt() + "_" + p.getInt("video_id");
            state.addedVideos.add(p.getInt("target_id", p.userId()) + ":" + key);
            return new JsonPrimitive(1);
        });
        server.on("video.delete", p -> {
            JsonObject video = video(state, p);
            String key = video.get("owner_id").getAsInt() + "_" + p.getInt("video_id");
            int target = p.getInt("target_id", p.userId());
            if (video.get("owner_id").getAsInt() == target) {
                if (target != p.userId()) throw new ApiError(15, "Access denied");
                state.videos.remove(key);
            } else {
                state.addedVideos.remove(target + ":" + key);
            }
            return new JsonPrimitive(1);
        });
        server.on("video.getDiscover", p -> {
            // The vertical feed after a video: the other videos that are not live, a page from offset.
            String after = p.getInt("owner_id", p.userId()) + "_" + p.getInt("video_id");
            List<JsonObject> found = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : state.videos.entrySet()) {
                boolean live = e.getValue().has("live") && e.getValue().get("live").getAsInt() == 1;
                if (!e.getKey().equals(after) && !live) found.add(e.getValue());
            }
            Integer viewer = p.userId();
            return page(server, p, found, 10, true, v -> view(server, v, viewer), "owner_id");
        });
        // The lives going on (a video with "live": 1) that the live screen recommends, those whose title
        // holds q if given, with their owners.
        server.on("video.liveGetRecommended", p -> {
            String q = p.get("q", "").toLowerCase(java.util.Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject v : state.videos.values()) {
                boolean live = v.has("live") && v.get("live").getAsInt() == 1;
                if (live && v.get("title").getAsString().toLowerCase(java.util.Locale.ROOT).contains(q)) found.add(v);
            }
            Integer viewer = p.userId();
            return page(server, p, found, 20, true, v -> view(server, v, viewer), "owner_id");
        });
        server.on("video.getActionButtonStats", p -> {
            // The views of the video and the follows of its action link (none are counted here).
            JsonObject video = video(state, p);
            JsonObject stats = new JsonObject();
            stats.addProperty("views", video.has("views") ? video.get("views").getAsInt() : 0);
            stats.addProperty("clicks", 0);
            JsonArray result = new JsonArray();
            result.add(stats);
            return result;
        });
        // A video's comments (its "comment_items"): the latest first with sort=desc, paged, and their
        // authors when extended; a new one is kept at the end.
        server.on("video.getComments", p -> {
            JsonObject video = video(state, p);
            List<JsonObject> found = new ArrayList<>();
            if (video.has("comment_items")) {
                for (JsonElement c : video.getAsJsonArray("comment_items")) found.add(c.getAsJsonObject());
            }
            if ("desc".equals(p.get("sort", "asc"))) java.util.Collections.reverse(found);
            return page(server, p, found, 20, p.getBool("extended"), c -> c, "from_id");
        });
        server.on("video.createComment", p -> {
            JsonObject video = video(state, p);
            if (video.has("can_comment") && video.get("can_comment").getAsInt() == 0) throw new ApiError(15, "Access denied: comments are closed");
            String text = p.get("message", "");
            if (text.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", state.nextId++);
            comment.addProperty("from_id", p.getBool("from_group") ? video.get("owner_id").getAsInt() : p.userId());
            comment.addProperty("date", System.currentTimeMillis() / 1000);
            comment.addProperty("text", text);
            if (!video.has("comment_items")) video.add("comment_items", new JsonArray());
            video.getAsJsonArray("comment_items").add(comment);
            JsonObject event = comment.deepCopy();
            event.addProperty("type", 2);
            liveEvents(video).add(event);
            state.notifyAll();
            return new JsonPrimitive(comment.get("id").getAsInt());
        });
        // A live's long poll: its address carries the number of the live's events seen so far as ts.
        server.on("video.getLongPollServer", p -> {
            JsonObject video = video(state, p);
            int seen = liveEvents(video).size();
            JsonObject result = new JsonObject();
            result.addProperty("url", "http://" + server.address() + "/live_lp?owner_id=" + video.get("owner_id").getAsInt()
                    + "&video_id=" + video.get("id").getAsInt() + "&ts=" + seen);
            return result;
        });
        // A viewer of a live tells he still watches it; the answer says who watches it: the viewers
        // now (a heartbeat within the last minute), all who came, the votes its gifts brought and
        // how long it has run, and some of those who watch now. Status 2: the live goes on.
        server.on("video.liveHeartbeat", p -> {
            JsonObject video = live(state, p);
            long now = System.currentTimeMillis();
            Map<Integer, Long> viewers = state.liveViewers.computeIfAbsent(key(video), k -> new java.util.HashMap<>());
            viewers.put(p.userId(), now);
            List<Integer> watching = new ArrayList<>();
            for (Map.Entry<Integer, Long> v : viewers.entrySet()) if (now - v.getValue() < 60000L) watching.add(v.getKey());
            int current = watching.size();
            long started = video.has("live_start_time") ? video.get("live_start_time").getAsLong() * 1000 : state.started;
            JsonObject result = new JsonObject();
            result.addProperty("status", 2);
            result.addProperty("time", Math.max(0L, (now - started) / 1000));
            result.addProperty("spectators", current);
            result.addProperty("total_count", viewers.size());
            result.addProperty("votes", video.has("votes") ? video.get("votes").getAsInt() : 0);
            // some of those who watch now (at most 10), with their profiles
            List<Integer> some = watching.subList(0, Math.min(10, watching.size()));
            JsonArray users = new JsonArray();
            for (int id : some) users.add(id);
            result.add("users", users);
            result.add("profiles", AccountMethods.users(state, some));
            return result;
        });
        // The user hears no more (block=1), or again, of the lives an owner begins.
        server.on("video.liveNotificationsBlock", p -> {
            String key = p.userId() + ":" + p.getInt("owner_id");
            if (p.getBool("block")) state.liveNotificationsBlocked.add(key);
            else state.liveNotificationsBlocked.remove(key);
            return new JsonPrimitive(1);
        });
        // A video's action link: its owner sets (url, type, text) or removes it; a viewer's tap counts.
        server.on("video.setActionLink", p -> {
            JsonObject video = ownVideo(p, video(state, p));
            JsonObject link = new JsonObject();
            link.addProperty("url", p.get("url"));
            link.addProperty("type", p.get("type", "link"));
            link.addProperty("text", p.get("text", null));
            video.add("action_link", link);
            return new JsonPrimitive(1);
        });
        server.on("video.deleteActionLink", p -> {
            ownVideo(p, video(state, p)).remove("action_link");
            return new JsonPrimitive(1);
        });
        server.on("video.actionLinkClick", p -> {
            JsonObject link = video(state, p).getAsJsonObject("action_link");
            if (link == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: no action link");
            link.addProperty("clicks", link.has("clicks") ? link.get("clicks").getAsInt() + 1 : 1);
            return new JsonPrimitive(1);
        });
        // Who came to a live (a heartbeat of theirs, now or before) but the asker himself, the first `count`
        // of them, and how many in all.
        server.on("video.liveGetSpectators", p -> {
            JsonObject video = video(state, p);
            List<Integer> came = new ArrayList<>(state.liveViewers.getOrDefault(key(video), new java.util.HashMap<>()).keySet());
            came.remove(Integer.valueOf(p.userId()));
            JsonObject result = new JsonObject();
            result.addProperty("count", came.size());
            JsonArray items = new JsonArray();
            for (int id : came.subList(0, Math.min(came.size(), p.getInt("count", 100)))) items.add(id);
            result.add("items", items);
            return result;
        });
        // The gifts a live's viewers may send (stub-data's live_gifts): each with its price in votes
        // (0: free), and for a limited one how many are left.
        server.on("video.liveGetGiftCatalog", p -> {
            live(state, p);
            JsonArray items = new JsonArray();
            for (JsonObject gift : state.liveGifts) items.add(catalogItem(server, gift));
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            return result;
        });
        // A gift sent to a live: paid with the sender's votes (a limited one while any are left); the
        // live's viewers see it come through its long poll (an event of type 5).
        server.on("video.liveSendGift", p -> {
            JsonObject video = live(state, p);
            int giftId = p.getInt("gift_id");
            JsonObject gift = null;
            for (JsonObject g : state.liveGifts) if (g.get("id").getAsInt() == giftId) gift = g;
            if (gift == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: gift not found");
            if (gift.has("gifts_left") && gift.get("gifts_left").getAsInt() <= 0) throw new ApiError(1500, "Gift is sold out");
            int me = p.userId();
            int price = gift.get("price").getAsInt();
            int balance = balance(state, me);
            if (balance < price) throw new ApiError(1501, "Not enough votes");
            state.votes.put(me, balance - price);
            if (gift.has("gifts_left")) gift.addProperty("gifts_left", gift.get("gifts_left").getAsInt() - 1);
            video.addProperty("votes", (video.has("votes") ? video.get("votes").getAsInt() : 0) + price);
            JsonObject event = new JsonObject();
            event.addProperty("id", state.nextId++);
            event.addProperty("type", 5);
            event.addProperty("from_id", me);
            event.addProperty("date", System.currentTimeMillis() / 1000);
            event.addProperty("gift_id", giftId);
            event.addProperty("amount", price);
            liveEvents(video).add(event);
            state.notifyAll();
            JsonObject result = new JsonObject();
            result.addProperty("success", 1);
            result.addProperty("balance", balance - price);
            return result;
        });
        // The user's votes, that gifts are paid with.
        server.on("account.getBalance", p -> {
            JsonObject result = new JsonObject();
            result.addProperty("votes", balance(state, p.userId()));
            return result;
        });
        server.on("video.getAlbumsByVideo", p -> {
            JsonObject video = video(state, p);
            JsonArray albums = new JsonArray();
            String key = video.get("owner_id").getAsInt() + "_" + p.getInt("video_id");
            if (state.addedVideos.contains(p.getInt("target_id", p.userId()) + ":" + key)) albums.add(-2);
            return albums;
        });
    }

    /**
     * A page of found from the offset (count items, or defaultCount), each as shown, with the users and
     * communities of their ownerKey (a video's owner, a comment's author) when extended.
     */
    private static JsonObject page(StubServer server, Params p, List<JsonObject> found, int defaultCount, boolean extended,
                                   java.util.function.Function<JsonObject, JsonElement> shown, String ownerKey) throws ApiError {
        State state = server.state;
        int offset = p.getInt("offset", 0);
        List<JsonObject> page = found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + p.getInt("count", defaultCount)));
        JsonArray items = new JsonArray();
        List<Integer> owners = new ArrayList<>();
        JsonArray groups = new JsonArray();
        for (JsonObject video : page) {
            items.add(shown.apply(video));
            int owner = video.get(ownerKey).getAsInt();
            owners.add(owner);
            if (owner < 0 && state.groups.containsKey(-owner) && !groups.contains(state.groups.get(-owner))) groups.add(state.groups.get(-owner));
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", found.size());
        result.add("items", items);
        if (extended) {
            result.add("profiles", AccountMethods.users(state, owners));
            result.add("groups", groups);
        }
        return result;
    }

    /** The live of the request (a video with "live": 1). */
    private static JsonObject live(State state, Params p) throws ApiError {
        JsonObject video = video(state, p);
        if (!video.has("live") || video.get("live").getAsInt() != 1) throw new ApiError(100, "One of the parameters specified was missing or invalid: the video is not a live");
        return video;
    }

    private static String key(JsonObject video) {
        return video.get("owner_id").getAsInt() + "_" + video.get("id").getAsInt();
    }

    /** What a live's long poll gives, in order: its comments (type 2) and gifts (type 5) since it opened. */
    static JsonArray liveEvents(JsonObject video) {
        if (!video.has("live_events")) video.add("live_events", new JsonArray());
        return video.getAsJsonArray("live_events");
    }

    /** A user's votes: his seeded "votes" until he spends them. */
    private static int balance(State state, int userId) {
        Integer votes = state.votes.get(userId);
        if (votes != null) return votes;
        JsonObject user = state.users.get(userId);
        return user != null && user.has("votes") ? user.get("votes").getAsInt() : 0;
    }

    /** A gift as the catalogue gives it: {gift: {id, thumb_256}, price, disabled, gifts_left}; its picture's address on this server when seeded as a path. */
    private static JsonObject catalogItem(StubServer server, JsonObject seed) {
        JsonObject gift = new JsonObject();
        gift.addProperty("id", seed.get("id").getAsInt());
        String thumb = seed.get("thumb").getAsString();
        gift.addProperty("thumb_256", thumb.startsWith("/") ? "http://" + server.address() + thumb : thumb);
        gift.addProperty("title", seed.get("title").getAsString());
        JsonObject item = new JsonObject();
        item.add("gift", gift);
        item.addProperty("price", seed.get("price").getAsInt());
        item.addProperty("disabled", seed.has("gifts_left") && seed.get("gifts_left").getAsInt() <= 0 ? 1 : 0);
        if (seed.has("gifts_left")) item.addProperty("gifts_left", seed.get("gifts_left").getAsInt());
        return item;
    }

    /** The video, when the asker may change it: his own, or a community's. */
    private static JsonObject ownVideo(Params p, JsonObject video) throws ApiError {
        int owner = video.get("owner_id").getAsInt();
        if (owner > 0 && owner != p.userId()) throw new ApiError(15, "Access denied");
        return video;
    }

    private static JsonObject video(State state, Params p) throws ApiError {
        JsonObject video = state.videos.get(p.getInt("owner_id", p.userId()) + "_" + p.getInt("video_id"));
        if (video == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: video not found");
        return video;
    }

    /** The video as the viewer sees it: likes, added, what he may do, and the files' full addresses. */
    static JsonObject view(StubServer server, JsonObject video, Integer viewer) {
        State state = server.state;
        JsonObject result = video.deepCopy();
        int owner = video.get("owner_id").getAsInt();
        int id = video.get("id").getAsInt();
        String key = owner + "_" + id;
        int me = viewer == null ? 0 : viewer;
        JsonObject likes = new JsonObject();
        likes.addProperty("count", state.likes("video", owner, id).size());
        likes.addProperty("user_likes", state.likes("video", owner, id).contains(me) ? 1 : 0);
        result.add("likes", likes);
        result.addProperty("added", state.addedVideos.contains(me + ":" + key) ? 1 : 0);
        result.addProperty("can_add", owner != me ? 1 : 0);
        result.addProperty("can_edit", owner == me ? 1 : 0);
        result.addProperty("can_like", 1);
        result.addProperty("comments", video.has("comment_items") ? video.getAsJsonArray("comment_items").size() : 0);
        if (video.has("files")) {
            JsonObject files = new JsonObject();
            for (Map.Entry<String, JsonElement> f : video.getAsJsonObject("files").entrySet()) {
                String url = f.getValue().getAsString();
                files.addProperty(f.getKey(), url.startsWith("/") ? "http://" + server.address() + url : url);
            }
            result.add("files", files);
        }
        if (video.has("image")) {
            JsonArray images = new JsonArray();
            for (JsonElement i : video.getAsJsonArray("image")) {
                JsonObject image = i.getAsJsonObject().deepCopy();
                String url = image.get("url").getAsString();
                if (url.startsWith("/")) image.addProperty("url", "http://" + server.address() + url);
                images.add(image);
            }
            result.add("image", images);
        }
        return result;
    }

    /**
     * GET /live_lp?owner_id=..&video_id=..&ts=N: the live's events after the first N (comments, type 2,
     * and gifts, type 5, with their authors), waiting up to 10 s for one to come; ts is then their count.
     */
    static JsonObject pollLive(StubServer server, Map<String, String> query) {
        State state = server.state;
        JsonObject answer = new JsonObject();
        int ts;
        try {
            ts = Integer.parseInt(query.getOrDefault("ts", ""));
        } catch (NumberFormatException e) {
            ts = -1;
        }
        long deadline = System.currentTimeMillis() + 10000L;
        synchronized (state) {
            JsonObject video = state.videos.get(query.get("owner_id") + "_" + query.get("video_id"));
            if (video == null || ts < 0) {
                answer.addProperty("failed", 1);
                return answer;
            }
            JsonArray all = liveEvents(video);
            while (true) {
                int count = all.size();
                long left = deadline - System.currentTimeMillis();
                if (count > ts || left <= 0) break;
                try {
                    state.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            JsonArray events = new JsonArray();
            List<Integer> authors = new ArrayList<>();
            JsonArray groups = new JsonArray();
            for (int i = Math.min(ts, all.size()); i < all.size(); i++) {
                JsonObject event = all.get(i).getAsJsonObject().deepCopy();
                events.add(event);
                int from = event.get("from_id").getAsInt();
                authors.add(from);
                if (from < 0 && state.groups.containsKey(-from) && !groups.contains(state.groups.get(-from))) groups.add(state.groups.get(-from));
            }
            answer.addProperty("ts", all.size());
            answer.add("events", events);
            try {
                answer.add("profiles", AccountMethods.users(state, authors));
            } catch (ApiError e) {
                answer.add("profiles", new JsonArray());
            }
            answer.add("groups", groups);
        }
        return answer;
    }

    /** GET /video/OWNER_ID_QUALITY: the clip of the video (a live's playlist or segment), or 404 when there is no such video. */
    static void serveClip(StubServer server, HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/video/".length());
        String[] parts = name.split("_");
        JsonObject video;
        synchronized (server.state) {
            video = parts.length < 2 ? null : server.state.videos.get(parts[0] + "_" + parts[1]);
        }
        if (video == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        if (name.endsWith(".m3u8")) {
            boolean over = !video.has("live") || video.get("live").getAsInt() != 1;
            StubServer.send(ex, "application/vnd.apple.mpegurl", livePlaylist(name.substring(0, name.length() - 5), over).getBytes());
            return;
        }
        if (name.endsWith(".mp3")) {
            StubServer.send(ex, "audio/mpeg", silentMp3());
            return;
        }
        // A clip lasts the video's duration clamped to 1 to 5 seconds: duration 0 gives 1 s, 12
        // gives 5 s, and a video with no duration gets 5 s.
        int seconds = video.has("duration") ? Math.max(1, Math.min(5, video.get("duration").getAsInt())) : 5;
        StubServer.send(ex, "audio/wav", AudioMethods.wav(seconds, 10.0, 8000));
    }

    /** A live's HLS playlist: its last three segments of three seconds by the clock (NAME_SEQUENCE.mp3), with no end while it runs. */
    private static String livePlaylist(String name, boolean over) {
        // The window is the last three three-second slots by the clock: at 9000 ms past the epoch,
        // first is 3 - 2 = 1 and the segments are NAME_1, NAME_2 and NAME_3, so each three seconds
        // the window moves on by one.
        long first = System.currentTimeMillis() / 3000 - 2;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long i = first; i < first + 3; i++) m3u8.append("#EXTINF:3.0,\n").append(name).append('_').append(i).append(".mp3\n");
        // a live that is over (no longer "live": 1): its stream ends there
        if (over) m3u8.append("#EXT-X-ENDLIST\n");
        return m3u8.toString();
    }

    /** Three seconds of silence as MP3: 125 frames of MPEG-1 Layer III (64 kbit/s, 48 kHz, mono, 192 bytes each) with no sound data. */
    private static byte[] silentMp3() {
        // Each frame is 144 × 64000 / 48000 = 192 bytes and holds 1152 samples, 24 ms at 48 kHz,
        // so 125 frames give 3 s; only the four header bytes of each frame are set, and the rest
        // stays zero.
        byte[] mp3 = new byte[125 * 192];
        for (int i = 0; i < mp3.length; i += 192) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x54;
            mp3[i + 3] = (byte) 0xC0;
        }
        return mp3;
    }
}
