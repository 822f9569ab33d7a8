/*
 * Serves wall and news-feed requests from in-memory State that all handlers share: wall.post and
 * wall.createComment add posts and comments, numbered from state.nextId, and wall.delete removes
 * posts. wall.get and newsfeed.get read those posts back through post(), which works on a deep
 * copy: it adds likes and a comment count and removes the internal comment_items and
 * comments_closed fields. Hides and bans are stored as "viewer:owner:post" and "viewer:owner"
 * keys, and poll answers as "viewer:answer" keys. newsfeed.get checks these keys, so a call to
 * ignoreItem, addBan or sendPollFeedback changes the next feed that viewer gets.
 */
package com.vtosters.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Walls and the news feed made of them: posting, a wall's posts, the feed (with the feedback poll
 * until it is answered, without the posts the user hid) and its feedback.
 */
final class WallMethods {
    private WallMethods() {
    }

    static void register(StubServer server) {
        State state = server.state;
        server.on("wall.post", p -> {
            int owner = p.getInt("owner_id", p.userId());
            if (owner != p.userId() && !state.groups.containsKey(-owner)) throw new ApiError(15, "Access denied");
            String text = p.get("message", "");
            if (text.isEmpty() && p.get("attachments", "").isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
            JsonArray attachments = new JsonArray();
            for (String name : p.get("attachments", "").split(",")) {
                if (name.isEmpty()) continue;
                JsonObject attachment = state.attachment(name);
                if (name.startsWith("market") && state.goods.containsKey(name.substring(6))) {
                    attachment = new JsonObject();
                    attachment.addProperty("type", "market");
                    attachment.add("market", state.goods.get(name.substring(6)));
                }
                if (attachment == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: attachment " + name);
                attachments.add(attachment);
            }
            JsonObject post = new JsonObject();
            post.addProperty("id", state.nextId++);
            post.addProperty("owner_id", owner);
            post.addProperty("from_id", p.getBool("from_group") ? owner : p.userId());
            long now = System.currentTimeMillis() / 1000;
            // A post with a publish date still to come waits on the wall as postponed.
            long publishDate = Long.parseLong(p.get("publish_date", "0"));
            post.addProperty("date", Math.max(now, publishDate));
            if (publishDate > now) post.addProperty("post_type", "postpone");
            post.addProperty("text", text);
            post.add("attachments", attachments);
            // Comments closed by the author (close_comments), and the ad mark a community's post may carry.
            if (p.getBool("close_comments")) post.addProperty("comments_closed", true);
            if (p.getBool("mark_as_ads") && owner < 0) post.addProperty("marked_as_ads", 1);
            if (!p.get("copyright", "").isEmpty()) {
                JsonObject copyright = new JsonObject();
                copyright.addProperty("link", p.get("copyright"));
                post.add("copyright", copyright);
            }
            if (!p.get("lat", "").isEmpty()) {
                JsonObject geo = new JsonObject();
                geo.addProperty("type", "point");
                geo.addProperty("coordinates", p.get("lat") + " " + p.get("long"));
                post.add("geo", geo);
            }
            if (p.getInt("poster_bkg_id", 0) != 0) {
                JsonObject poster = null;
                for (JsonElement c : state.posterSettings.getAsJsonArray("categories")) {
                    for (JsonElement b : c.getAsJsonObject().getAsJsonArray("bkgs")) {
                        if (b.getAsJsonObject().get("id").getAsInt() == p.getInt("poster_bkg_id", 0)) poster = b.getAsJsonObject();
                    }
                }
                if (poster == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: poster_bkg_id");
                post.add("poster", poster);
            }
            state.posts.add(post);
            JsonObject result = new JsonObject();
            result.addProperty("post_id", post.get("id").getAsInt());
            return result;
        });
        // The post an app proposes (its parameters as a query string), as it would show, with the
        // app, the community whose wall it goes to and the user; nothing is posted.
        server.on("execute.getPostPreviewWithInfo", p -> {
            JsonObject app = null;
            // The app: one of the menu's games or services (mini apps).
            JsonArray apps = new JsonArray();
            apps.addAll(state.menu.getAsJsonArray("games"));
            apps.addAll(state.menu.getAsJsonObject("services").getAsJsonArray("items"));
            for (JsonElement g : apps) {
                if (g.getAsJsonObject().get("id").getAsInt() == p.getInt("app_id", 0)) app = g.getAsJsonObject();
            }
            if (app == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: app_id");
            java.util.Map<String, String> query = new java.util.HashMap<>();
            String params = p.get("params", "");
            for (String pair : params.substring(params.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                try {
                    if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new ApiError(100, "One of the parameters specified was missing or invalid: params");
                }
            }
            int owner = Integer.parseInt(query.getOrDefault("owner_id", String.valueOf(p.userId())));
            if (owner != p.userId() && !state.groups.containsKey(-owner)) throw new ApiError(15, "Access denied");
            JsonObject post = new JsonObject();
            post.addProperty("id", 0);
            post.addProperty("owner_id", owner);
            post.addProperty("from_id", "1".equals(query.get("from_group")) ? owner : p.userId());
            post.addProperty("date", System.currentTimeMillis() / 1000);
            post.addProperty("text", query.getOrDefault("message", ""));
            JsonObject result = new JsonObject();
            result.add("post", post);
            result.add("app", app);
            if (owner < 0) result.add("group", state.groups.get(-owner));
            List<Integer> me = new ArrayList<>();
            me.add(p.userId());
            result.add("profile", AccountMethods.users(state, me).get(0));
            return result;
        });
        // A comment under a post: kept on the post, which then counts it.
        server.on("wall.createComment", p -> {
            JsonObject post = null;
            for (JsonObject candidate : state.posts) {
                if (candidate.get("owner_id").getAsInt() == p.getInt("owner_id") && candidate.get("id").getAsInt() == p.getInt("post_id")) post = candidate;
            }
            if (post == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: post_id");
            if (post.has("comments_closed")) throw new ApiError(15, "Access denied: comments are closed");
            String text = p.get("message", "");
            if (text.isEmpty() && p.get("attachments", "").isEmpty() && p.getInt("sticker_id", 0) == 0) throw new ApiError(100, "One of the parameters specified was missing or invalid: message is empty");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", state.nextId++);
            comment.addProperty("from_id", p.getBool("from_group") ? post.get("owner_id").getAsInt() : p.userId());
            comment.addProperty("date", System.currentTimeMillis() / 1000);
            comment.addProperty("text", text);
            comment.addProperty("reply_to_comment", p.getInt("reply_to_comment", 0));
            if (!post.has("comment_items")) post.add("comment_items", new JsonArray());
            post.getAsJsonArray("comment_items").add(comment);
            JsonObject result = new JsonObject();
            result.addProperty("comment_id", comment.get("id").getAsInt());
            return result;
        });
        server.on("wall.delete", p -> {
            int owner = p.getInt("owner_id", p.userId());
            int postId = p.getInt("post_id");
            for (int i = 0; i < state.posts.size(); i++) {
                JsonObject post = state.posts.get(i);
                if (post.get("owner_id").getAsInt() != owner || post.get("id").getAsInt() != postId) continue;
                // The wall's owner (or a community's admin) deletes any of its posts, an author his own.
                boolean author = post.get("from_id").getAsInt() == p.userId();
                if (owner != p.userId() && !author && !state.groups.containsKey(-owner)) throw new ApiError(15, "Access denied");
                state.posts.remove(i);
                return new JsonPrimitive(1);
            }
            throw new ApiError(100, "One of the parameters specified was missing or invalid: post_id");
        });
        // Who a post's content came from: the post owner's name and sex, the source's name (a user or
        // community by id; a link or an app has no name here).
        server.on("newsfeed.getCopyrightInfo", p -> {
            JsonObject result = new JsonObject();
            result.addProperty("owner_name", ownerName(state, p.getInt("owner_id")));
            JsonObject owner = state.users.get(p.getInt("owner_id"));
            result.addProperty("owner_sex", owner != null && owner.has("sex") ? owner.get("sex").getAsInt() : 0);
            String source = ownerName(state, p.getInt("source_id", 0));
            if (source != null) result.addProperty("source_name", source);
            return result;
        });
        server.on("wall.getPosterSettings", p -> state.posterSettings);
        // A post's source: a web page, but not a photo album.
        server.on("wall.checkCopyrightLink", p -> {
            String link = p.get("link");
            if (!link.matches("https?://[^\\s/]+\\.[^\\s]+")) throw new ApiError(100, "One of the parameters specified was missing or invalid: link");
            if (link.matches(".*/album-?\\d+_\\d+.*")) throw new ApiError(3102, "Albums can't be a source");
            return new com.google.gson.JsonPrimitive(1);
        });
        server.on("wall.get", p -> {
            int owner = p.getInt("owner_id", p.userId());
            List<JsonElement> list = new ArrayList<>();
            for (int i = state.posts.size() - 1; i >= 0; i--) {
                JsonObject post = state.posts.get(i);
                // "postponed" and "suggests" give the wall's waiting posts of that kind; else its published ones.
                String kind = "postponed".equals(p.get("filter", "")) ? "postpone" : "suggests".equals(p.get("filter", "")) ? "suggest" : "post";
                String type = post.has("post_type") ? post.get("post_type").getAsString() : "post";
                if (post.get("owner_id").getAsInt() == owner && type.equals(kind)) list.add(post(state, post, p.userId()));
            }
            return AudioMethods.page(list, p);
        });
        server.on("newsfeed.get", p -> {
            int me = p.userId();
            List<JsonObject> feed = new ArrayList<>();
            List<Integer> owners = new ArrayList<>();
            for (int i = state.posts.size() - 1; i >= 0; i--) {
                JsonObject post = state.posts.get(i);
                int owner = post.get("owner_id").getAsInt();
                boolean hidden = state.ignoredPosts.contains(me + ":" + owner + ":" + post.get("id").getAsInt())
                        || state.bannedSources.getOrDefault(me + ":" + owner, 0L) > System.currentTimeMillis();
                boolean waiting = post.has("post_type") && !"post".equals(post.get("post_type").getAsString());
                if (!hidden && !waiting && (owner > 0 || state.groupMembers.get(-owner).contains(me))) {
                    JsonObject item = post(state, post, me);
                    item.addProperty("type", "post");
                    item.addProperty("source_id", owner);
                    item.addProperty("post_id", post.get("id").getAsInt());
                    feed.add(item);
                    owners.add(owner);
                }
            }
            int offset = Integer.parseInt(p.get("start_from", "0"));
            int count = p.getInt("count", 20);
            JsonArray items = new JsonArray();
            if (offset == 0 && state.feedbackPoll != null && state.pollAnswers.stream().noneMatch(a -> a.startsWith(me + ":"))) {
                JsonObject block = new JsonObject();
                block.addProperty("type", "feedback_poll");
                block.addProperty("track_code", "feedback");
                block.add("poll", state.feedbackPoll);
                items.add(block);
            }
            List<Integer> userIds = new ArrayList<>();
            JsonArray groups = new JsonArray();
            for (int i = offset; i < Math.min(feed.size(), offset + count); i++) {
                items.add(feed.get(i));
                List<Integer> shown = new ArrayList<>();
                shown.add(owners.get(i));
                if (feed.get(i).has("copy_history")) {
                    for (JsonElement shared : feed.get(i).getAsJsonArray("copy_history")) shown.add(shared.getAsJsonObject().get("owner_id").getAsInt());
                }
                for (int owner : shown) {
                    if (owner > 0) userIds.add(owner);
                    else if (!groups.contains(state.groups.get(-owner))) groups.add(state.groups.get(-owner));
                }
            }
            JsonObject result = new JsonObject();
            result.add("items", items);
            result.add("profiles", AccountMethods.users(state, userIds));
            result.add("groups", groups);
            if (offset + count < feed.size()) result.addProperty("next_from", String.valueOf(offset + count));
            return result;
        });
        server.on("newsfeed.ignoreItem", p -> {
            state.ignoredPosts.add(p.userId() + ":" + p.getInt("owner_id") + ":" + p.getInt("item_id"));
            return new JsonPrimitive(1);
        });
        server.on("newsfeed.unignoreItem", p -> {
            state.ignoredPosts.remove(p.userId() + ":" + p.getInt("owner_id") + ":" + p.getInt("item_id"));
            return new JsonPrimitive(1);
        });
        server.on("newsfeed.addBan", p -> {
            long until = "week".equals(p.get("outdate", "always"))
                    ? System.currentTimeMillis() + 7L * 24 * 3600 * 1000 : Long.MAX_VALUE;
            for (String id : p.get("user_ids", "").split(",")) {
                if (!id.isEmpty()) state.bannedSources.put(p.userId() + ":" + id.trim(), until);
            }
            for (String id : p.get("group_ids", "").split(",")) {
                if (!id.isEmpty()) state.bannedSources.put(p.userId() + ":-" + id.trim(), until);
            }
            return new JsonPrimitive(1);
        });
        server.on("newsfeed.deleteBan", p -> {
            for (String id : p.get("user_ids", "").split(",")) {
                if (!id.isEmpty()) state.bannedSources.remove(p.userId() + ":" + id.trim());
            }
            for (String id : p.get("group_ids", "").split(",")) {
                if (!id.isEmpty()) state.bannedSources.remove(p.userId() + ":-" + id.trim());
            }
            return new JsonPrimitive(1);
        });
        // Whose posts the user hid (a ban not yet run out): user ids and community ids, or with
        // extended their profiles and communities.
        server.on("newsfeed.getBanned", p -> {
            List<Integer> users = new ArrayList<>();
            JsonArray groups = new JsonArray();
            JsonArray groupIds = new JsonArray();
            String prefix = p.userId() + ":";
            for (Map.Entry<String, Long> ban : state.bannedSources.entrySet()) {
                if (!ban.getKey().startsWith(prefix) || ban.getValue() <= System.currentTimeMillis()) continue;
                int owner = Integer.parseInt(ban.getKey().substring(prefix.length()));
                if (owner > 0) users.add(owner);
                else if (state.groups.containsKey(-owner)) {
                    groups.add(state.groups.get(-owner));
                    groupIds.add(-owner);
                }
            }
            JsonObject result = new JsonObject();
            if (p.getBool("extended")) {
                result.add("profiles", AccountMethods.users(state, users));
                result.add("groups", groups);
            } else {
                JsonArray ids = new JsonArray();
                for (int id : users) ids.add(id);
                result.add("members", ids);
                result.add("groups", groupIds);
            }
            return result;
        });
        server.on("newsfeed.sendPollFeedback", p -> {
            state.pollAnswers.add(p.userId() + ":" + p.getInt("answer_id"));
            return new JsonPrimitive(1);
        });
        // A poll the user hid is not offered again, as one he answered.
        server.on("newsfeed.hidePollFeedback", p -> {
            state.pollAnswers.add(p.userId() + ":hidden");
            return new JsonPrimitive(1);
        });
    }

    /** A user's full name or a community's name by owner id (negative for communities); null for none. */
    static String ownerName(State state, int ownerId) {
        if (ownerId > 0) {
            JsonObject user = state.users.get(ownerId);
            return user == null ? null : (user.get("first_name").getAsString() + " " + user.get("last_name").getAsString()).trim();
        }
        JsonObject group = state.groups.get(-ownerId);
        return group == null || !group.has("name") ? null : group.get("name").getAsString();
    }

    /** The post with its likes as the viewer sees them. */
    static JsonObject post(State state, JsonObject post, int viewer) {
        JsonObject json = post.deepCopy();
        java.util.Set<Integer> who = state.likes("post", post.get("owner_id").getAsInt(), post.get("id").getAsInt());
        JsonObject likes = new JsonObject();
        likes.addProperty("count", who.size());
        likes.addProperty("user_likes", who.contains(viewer) ? 1 : 0);
        likes.addProperty("can_like", 1);
        json.add("likes", likes);
        JsonObject comments = new JsonObject();
        comments.addProperty("count", post.has("comment_items") ? post.getAsJsonArray("comment_items").size() : 0);
        comments.addProperty("can_post", post.has("comments_closed") ? 0 : 1);
        json.remove("comment_items");
        json.remove("comments_closed");
        json.add("comments", comments);
        NarrativesMethods.expand(state, json, viewer);
        return json;
    }
}
