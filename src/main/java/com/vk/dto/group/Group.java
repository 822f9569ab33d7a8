/*
 * Filled either from JSON by the second constructor or field by field through the empty one, as
 * the live long poll does. Most flags are true only for 1, and a missing key reads as 0.
 */
package com.vk.dto.group;

import org.json.JSONObject;

/**
 * A community as the API gives it (groups.getById and the "groups" of extended answers).
 */
public class Group {
    public int id;
    public String name;
    public String photo;
    public String domain;
    public boolean isClosed;
    /** 0 open, 1 closed (a request to join), 2 private. */
    public int closedType;
    /** The user runs the community. */
    public boolean isAdmin;
    public boolean notificationsBlocked;
    /** 0 not a member, 1 member, 2 not sure, 3 declined, 4 request sent, 5 invited. */
    public int memberStatus;
    public int membersCount;
    /** The user's role in the community: 0 none, 1 moderator, 2 editor, 3 administrator. */
    public int adminLevel;
    /** The user may post stories for the community. */
    public boolean canPostStories;
    /** The community's verified and service marks. */
    public com.vk.dto.common.VerifyInfo verifyInfo = new com.vk.dto.common.VerifyInfo();

    public Group() {
    }

    public Group(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        // Takes the largest photo present: 200, else 100, else 50, else null.
        photo = json.optString("photo_200", json.optString("photo_100", json.optString("photo_50", null)));
        // Without screen_name, the domain is built from the id: id 42 gives club42.
        domain = json.optString("screen_name", "club" + id);
        isClosed = json.optInt("is_closed") != 0;
        // is_closed feeds both fields, so isClosed is true for 1 and 2 alike.
        closedType = json.optInt("is_closed");
        isAdmin = json.optInt("is_admin") == 1;
        notificationsBlocked = json.optInt("is_video_live_notifications_blocked") == 1;
        // member_status wins. Without it, is_member is used, and the result is 0 when both are
        // missing.
        memberStatus = json.optInt("member_status", json.optInt("is_member"));
        membersCount = json.optInt("members_count");
        adminLevel = json.optInt("admin_level");
        canPostStories = json.optInt("can_upload_story") == 1;
        verifyInfo = com.vk.dto.common.VerifyInfo.parse(json);
    }
}
