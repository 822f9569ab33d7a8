/*
 * An immutable record of one item's like and repost state. The constructor fixes all six values
 * and the getters only read them. Because of that, a single instance can be handed to several
 * receivers, and none of them can change what the others see.
 */
package com.vk.core.events;

/** Sent (event 107) when an item was liked or reposted elsewhere: its new counters and states. */
public class EventWallPostReposted {
    private final int ownerId;
    private final int postId;
    /**
     * The counts are stored exactly as given. Nothing here checks that they are non-negative or
     * that they agree with liked and reposted.
     */
    private final int likesCount;
    private final int repostsCount;
    private final boolean liked;
    private final boolean reposted;

    public EventWallPostReposted(int ownerId, int postId, int likesCount, int repostsCount, boolean liked, boolean reposted) {
        this.ownerId = ownerId;
        this.postId = postId;
        this.likesCount = likesCount;
        this.repostsCount = repostsCount;
        this.liked = liked;
        this.reposted = reposted;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getPostId() {
        return postId;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getRepostsCount() {
        return repostsCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isReposted() {
        return reposted;
    }
}
