package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The feed and the walls: posts (seeded from feed-data.json, newest first), newsfeed.get in pages
 * (next_from is the offset of the next page), newsfeed.ignoreItem (the post leaves that user's feed),
 * wall.post and wall.get, and the feedback poll that the feed shows until it is answered. A post's likes are the likes.add/likes.delete set of "post".
 */
final class FeedMethods {
    private final State st;
    private final List<JsonObject> posts = new ArrayList<>();
    private final JsonObject poll;
    private final List<Integer> pollAnswers = new ArrayList<>();
    /** "viewer:owner_id:post_id" of the posts each user hid from the feed. */
    private final java.util.Set<String> ignored = new java.util.HashSet<>();
    private int nextPostId;

    private FeedMethods(State st) {
        this.st = st;
        JsonObject data;
        try (InputStream in = FeedMethods.class.getResourceAsStream("feed-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("feed-data.json", e);
        }
        for (JsonElement p : data.getAsJsonArray("posts")) {
            JsonObject post = p.getAsJsonObject();
            posts.add(post);
            nextPostId = Math.max(nextPostId, post.get("id").getAsInt());
        }
        poll = data.getAsJsonObject("feedback_poll");
    }

    static void register(StubServer s) {
        FeedMethods feed = new FeedMethods(s.state);
        s.on("newsfeed.get", feed::newsfeedGet);
        s.on("newsfeed.sendPollFeedback", p -> {
            feed.pollAnswers.add(p.getInt("answer_id"));
            return new com.google.gson.JsonPrimitive(1);
        });
        s.on("wall.post", feed::wallPost);
        s.on("newsfeed.ignoreItem", p -> {
            feed.ignored.add(p.userId() + ":" + p.getInt("owner_id") + ":" + p.getInt("item_id"));
            return new com.google.gson.JsonPrimitive(1);
        });
        s.on("wall.get", p -> {
            int owner = p.getInt("owner_id", p.userId());
            JsonArray items = new JsonArray();
            for (JsonObject post : feed.posts) {
                if (post.get("owner_id").getAsInt() == owner) items.add(feed.item(post, p.userId()));
            }
            JsonObject result = new JsonObject();
            result.addProperty("count", items.size());
            result.add("items", items);
            return result;
        });
    }

    private JsonElement newsfeedGet(Params p) throws ApiError {
        int offset = Integer.parseInt(p.get("start_from", "0").isEmpty() ? "0" : p.get("start_from", "0"));
        int count = p.getInt("count", 20);
        JsonArray items = new JsonArray();
        if (offset == 0 && pollAnswers.isEmpty() && poll != null) {
            JsonObject block = new JsonObject();
            block.addProperty("type", "feedback_poll");
            block.addProperty("track_code", "feedback");
            block.add("poll", poll);
            items.add(block);
        }
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject post : posts) {
            if (!ignored.contains(p.userId() + ":" + post.get("owner_id").getAsInt() + ":" + post.get("id").getAsInt())) shown.add(post);
        }
        int end = Math.min(shown.size(), offset + count);
        for (int i = Math.min(offset, end); i < end; i++) {
            items.add(item(shown.get(i), p.userId()));
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("next_from", end < shown.size() ? String.valueOf(end) : "");
        return result;
    }

    private JsonElement wallPost(Params p) throws ApiError {
        String message = p.get("message", "");
        String attachments = p.get("attachments", "");
        if (message.isEmpty() && attachments.isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
        JsonObject post = new JsonObject();
        post.addProperty("id", ++nextPostId);
        post.addProperty("owner_id", p.getInt("owner_id", p.userId()));
        post.addProperty("from_id", p.userId());
        post.addProperty("date", System.currentTimeMillis() / 1000);
        post.addProperty("text", message);
        post.addProperty("attachments", attachments);
        posts.add(0, post);
        JsonObject result = new JsonObject();
        result.addProperty("post_id", post.get("id").getAsInt());
        return result;
    }

    /** A post as a feed item, with its like count and whether the viewer likes it. */
    private JsonObject item(JsonObject post, int viewer) {
        int owner = post.get("owner_id").getAsInt();
        int id = post.get("id").getAsInt();
        JsonObject item = post.deepCopy();
        item.addProperty("type", "post");
        item.addProperty("source_id", owner);
        item.addProperty("post_id", id);
        JsonObject likes = new JsonObject();
        likes.addProperty("count", st.likes("post", owner, id).size());
        likes.addProperty("user_likes", st.likes("post", owner, id).contains(viewer) ? 1 : 0);
        item.add("likes", likes);
        return item;
    }
}
