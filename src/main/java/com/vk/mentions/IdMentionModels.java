/*
 * Adds a signed owner id to MentionModels, plus a club flag derived from its sign. An id of -5 is
 * a club, while 7 and 0 are not.
 */
package com.vk.mentions;

/**
 * A mention tied to an owner id; the sign of that id decides whether it is a club.
 */
public class IdMentionModels extends MentionModels {
    private final boolean club;
    private final int ownerId;

    public IdMentionModels(int start, int end, String name, int ownerId) {
        super(start, end, name);
        this.ownerId = ownerId;
        // Computed once here; ownerId is final, so isClub stays consistent.
        this.club = this.ownerId < 0;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }

    public final boolean isClub() {
        return this.club;
    }
}
