/*
 * Music event that reports a follow state as a single boolean, read back through getFollowing.
 */
package com.vk.music.events;

import com.vk.dto.music.Artist;

public final class ArtistFollowEvent implements MusicEvent {
    private final boolean following;

    public ArtistFollowEvent(Artist artist, boolean following) {
        this.following = following;
    }

    public final boolean getFollowing() {
        return following;
    }
}
