/*
 * A mutable record of one chat event. Its only constructor fills the comment fields and sets type
 * to comment. Other kinds are made by overwriting type and the extra fields afterwards, as
 * LiveLongPollModel does.
 */
package com.vk.dto.live;

import com.vk.dto.actionlinks.ActionLink;
import com.vk.dto.group.Group;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.user.UserProfile;

/**
 * One event of a live's chat. type 2 is a comment (its text, author and id); 1, 8, 10, 11 and 13
 * are announcements shown as a line of text; 5 a gift sent (its id and the votes paid, by userId),
 * 3 a paid message (its text, by userId); 7 and 12 likes and stickers that fly over the live, 14
 * and 15 its action link and the link's count.
 */
public class LiveEventModel {
    public static final int TYPE_COMMENT = 2;

    public int type;
    public int commentId;
    public String text;
    public UserProfile user;
    public Group group;
    /**
     * ownerId and videoId name the live the event belongs to; the author is userId.
     */
    public int ownerId;
    public int videoId;
    public long time;
    /** The sticker of a sticker comment (0 for a text one). */
    public int stickerId;
    public StickerItem sticker;
    public String stickerUrl;
    /** The user the event is from (the author of a comment, the sender of a gift). */
    public int userId;
    public int giftId;
    /** The votes a gift cost. */
    public int amount;
    public ActionLink actionLink;
    public int count;

    /**
     * time is stored as given; the long poll passes milliseconds.
     */
    public LiveEventModel(String text, int commentId, UserProfile user, Group group, int ownerId, int videoId, long time) {
        this.type = TYPE_COMMENT;
        this.text = text;
        this.commentId = commentId;
        this.user = user;
        this.group = group;
        this.ownerId = ownerId;
        this.videoId = videoId;
        this.time = time;
    }

    /** The author's name: the community's when the comment was written on its behalf. */
    public String getAuthorName() {
        // A community author wins over the user. With neither set, the result is an empty string.
        if (group != null) return group.name;
        return user != null ? user.fullName : "";
    }
}
