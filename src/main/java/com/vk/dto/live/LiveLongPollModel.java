/*
 * Parses one long-poll reply in its constructor, in three passes. Profiles go into a map by user
 * id and groups into a map by community id. Then each event looks up its author in those maps.
 * Every event is built as a comment and then given the type, sticker and gift fields from its
 * JSON.
 */
package com.vk.dto.live;

import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One answer of a live's long poll: the events since the last ts (comments of type 2 with their
 * authors, from "profiles" and "groups"; gifts of type 5 with the gift and the votes paid), the ts
 * to ask from next, or failed when the server no longer knows the ts.
 */
public class LiveLongPollModel {
    public final boolean failed;
    public final int ts;
    public final List<LiveEventModel> events = new ArrayList<>();

    public LiveLongPollModel(JSONObject json, int videoId, int ownerId) {
        failed = json.optInt("failed") != 0;
        ts = json.optInt("ts");
        Map<Integer, UserProfile> users = new HashMap<>();
        JSONArray profiles = json.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            JSONObject u = profiles.optJSONObject(i);
            UserProfile user = new UserProfile(u.optInt("id"));
            user.firstName = u.optString("first_name");
            user.lastName = u.optString("last_name");
            // trim drops the space left by a missing part, so a first name alone gives just that
            // name.
            user.fullName = (user.firstName + " " + user.lastName).trim();
            user.photo = u.optString("photo_100", null);
            // A repeated id keeps the later profile.
            users.put(user.uid, user);
        }
        Map<Integer, Group> groups = new HashMap<>();
        JSONArray groupsJson = json.optJSONArray("groups");
        for (int i = 0; groupsJson != null && i < groupsJson.length(); i++) {
            JSONObject g = groupsJson.optJSONObject(i);
            Group group = new Group();
            group.id = g.optInt("id");
            group.name = g.optString("name");
            group.photo = g.optString("photo_100", null);
            groups.put(group.id, group);
        }
        JSONArray items = json.optJSONArray("events");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject e = items.optJSONObject(i);
            // A from_id below zero names a community: -7 looks up group 7, while the users map is
            // searched with the id as it stands.
            int from = e.optInt("from_id");
            // date is in seconds and is scaled to milliseconds, so 1500 becomes 1,500,000.
            LiveEventModel event = new LiveEventModel(e.optString("text"), e.optInt("id"), users.get(from),
                    from < 0 ? groups.get(-from) : null, ownerId, videoId, e.optLong("date") * 1000);
            // A missing type keeps the comment default of 2.
            event.type = e.optInt("type", LiveEventModel.TYPE_COMMENT);
            event.stickerId = e.optInt("sticker_id");
            event.userId = from;
            event.giftId = e.optInt("gift_id");
            event.amount = e.optInt("amount");
            events.add(event);
        }
    }
}
