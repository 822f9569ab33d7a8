package com.vk.mentions;

/**
 * A mention carrying a separate name, which MentionUtils1 turns into a Spans2.
 */
public final class MentionModels4 extends MentionModels {
    private final String name;

    /**
     * mentionName goes to the parent, while name is what getName returns.
     */
    public MentionModels4(int id, int color, String mentionName, String name) {
        super(id, color, mentionName);
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
