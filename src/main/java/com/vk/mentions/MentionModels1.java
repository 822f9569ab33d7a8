/*
 * A mention model that adds start and end offsets to the fields kept by IdMentionModels.
 */
package com.vk.mentions;

public final class MentionModels1 extends IdMentionModels {
    private final int end;
    private final int start;

    public MentionModels1(int id, int color, int ownerId, String name, int start, int end) {
        // The superclass takes name before ownerId, the reverse of this constructor's order.
        super(id, color, name, ownerId);
        this.start = start;
        this.end = end;
    }

    public final int getStart() {
        return this.start;
    }

    public final int getEnd() {
        return this.end;
    }
}
