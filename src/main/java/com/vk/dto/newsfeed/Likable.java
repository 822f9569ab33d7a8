/*
 * A read-only view of the like, repost and comment state and counters plus the track code; nothing
 * here changes them.
 */
package com.vk.dto.newsfeed;

/**
 * An item the user can like, repost and comment on (a post, a video ...), with its counters as the
 * server last gave them.
 */
public interface Likable {
    boolean isLiked();

    int getLikesCount();

    boolean isReposted();

    int getRepostsCount();

    int getCommentsCount();

    String getTrackCode();
}
