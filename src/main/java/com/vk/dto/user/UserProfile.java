/*
 * Holds a user profile as public fields, filled by hand, by copying another profile, or by parsing
 * an API JSON object. The JSON constructor sets fields in order, and later fields lean on earlier
 * ones: domain falls back on uid, and friendStatus on isFriend. Fields the JSON constructor
 * doesn't set keep their initial values, so isGroup, relation, photoUrls and the like stay at
 * their defaults.
 */
package com.vk.dto.user;

import org.json.JSONObject;

/**
 * A user as the API gives it (users.get and the "profiles" of extended answers).
 */
public class UserProfile {
    public int uid;
    public String firstName;
    public String lastName;
    /**
     * Set only by the JSON constructor from the two names; changing firstName or lastName later
     * doesn't update it.
     */
    public String fullName;
    public String photo;
    /** The photo in the sizes it is stored in, where the server gave them (null: only [photo]). */
    public com.vk.dto.common.Image photoImage;
    public String domain;
    public boolean female;
    public boolean isFriend;
    public boolean notificationsBlocked;
    /** 0 none, 1 request sent, 2 request received, 3 friends. */
    public int friendStatus;
    /** A community rather than a person (its uid is the community's id). */
    public boolean isGroup;
    /** A friend request may be sent to him (else one can only follow him). */
    public boolean canAddFriend = true;
    /** The user's verified and trending marks. */
    public com.vk.dto.common.VerifyInfo verifyInfo = new com.vk.dto.common.VerifyInfo();
    /** A recommended user's: photos besides the avatar, why he is recommended, where from, its track code. */
    public String[] photoUrls = new String[0];
    public java.util.List<String> reasons;
    public String origin;
    public String trackCode;
    /** The user's relation to an event (0 none, 1 going, 2 maybe, -2 declined). */
    public int relation;

    /** The avatar to show [size] pixels wide: the one photo the profile keeps. */
    public String getImageUrl(int size) {
        return photo;
    }

    public UserProfile() {
    }

    public UserProfile(int uid) {
        this.uid = uid;
    }

    /**
     * A shallow copy: photoImage, verifyInfo, photoUrls and reasons are the same objects as in
     * other, so a change to one of them shows in both profiles.
     */
    public UserProfile(UserProfile other) {
        uid = other.uid;
        firstName = other.firstName;
        lastName = other.lastName;
        fullName = other.fullName;
        photo = other.photo;
        photoImage = other.photoImage;
        domain = other.domain;
        female = other.female;
        isFriend = other.isFriend;
        notificationsBlocked = other.notificationsBlocked;
        friendStatus = other.friendStatus;
        isGroup = other.isGroup;
        canAddFriend = other.canAddFriend;
        verifyInfo = other.verifyInfo;
        photoUrls = other.photoUrls;
        reasons = other.reasons;
        origin = other.origin;
        trackCode = other.trackCode;
        relation = other.relation;
    }

    /** The photo is the largest of photo_200, photo_100, photo_50 that the answer holds. */
    public UserProfile(JSONObject json) {
        uid = json.optInt("id");
        // optString gives an empty string for a missing name, which is why fullName is trimmed:
        // "Ann" with no last name becomes "Ann".
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        fullName = (firstName + " " + lastName).trim();
        // All three lookups run, and the first present key of photo_200, photo_100 and photo_50
        // wins; photo is null when none is present.
        photo = json.optString("photo_200", json.optString("photo_100", json.optString("photo_50", null)));
        // uid is already set, so a profile with id 7 and neither screen_name nor domain gets the
        // domain id7.
        domain = json.optString("screen_name", json.optString("domain", "id" + uid));
        // Only sex 1 counts as female; any other value, or none, gives false.
        female = json.optInt("sex") == 1;
        isFriend = json.optInt("is_friend") == 1;
        notificationsBlocked = json.optInt("is_video_live_notifications_blocked") == 1;
        // Without friend_status the value follows is_friend as read above: 3 when it was 1, else
        // 0.
        friendStatus = json.optInt("friend_status", isFriend ? 3 : 0);
        // A missing can_send_friend_request counts as 1, so friend requests are allowed by
        // default.
        canAddFriend = json.optInt("can_send_friend_request", 1) == 1;
        verifyInfo = com.vk.dto.common.VerifyInfo.parse(json);
    }
}
