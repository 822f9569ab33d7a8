/*
 * Pairs a video with its owner ids and a user or community owner, and builds the string key that
 * the id field holds.
 */
package com.vk.dto.video;

import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;

/**
 * One live of the swipe screen: its video (null when only the ids are known yet), the ids, and the
 * owner as a user or a community. id is the key "ownerId_videoId" the screens compare lives by.
 */
public class VideoOwner {
    /**
     * Fixed at construction from ownerId and videoId; video, user and group can be replaced later
     * without changing it.
     */
    public final String id;
    public final int ownerId;
    public final int videoId;
    public VideoFile video;
    public UserProfile user;
    public Group group;

    public VideoOwner(VideoFile video, int videoId, int ownerId) {
        this.video = video;
        this.videoId = videoId;
        this.ownerId = ownerId;
        this.id = buildKey(ownerId, videoId);
    }

    /**
     * Example: ownerId -5 and videoId 12 give "-5_12".
     */
    public static String buildKey(int ownerId, int videoId) {
        return ownerId + "_" + videoId;
    }
}
