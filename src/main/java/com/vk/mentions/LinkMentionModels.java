/*
 * Pairs a mention's shown text, kept by the parent and returned by getText, with a second string
 * returned by getName. TextMentionsHelper puts the markup's url in name. MentionSpanProvider
 * builds a ClickableMentionSpans from name.
 */
package com.vk.mentions;

/**
 * A mention carrying a separate name, which MentionSpanProvider turns into a ClickableMentionSpans.
 */
public final class LinkMentionModels extends MentionModels {
    private final String name;

    /**
     * mentionName goes to the parent, while name is what getName returns.
     */
    public LinkMentionModels(int start, int end, String mentionName, String name) {
        super(start, end, mentionName);
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
