/*
 * An immutable record of a mention's range and shown text. TextMentionsHelper fills start and end
 * from Matcher.start and Matcher.end, so they bound the whole markup and end is exclusive.
 */
package com.vk.mentions;

/**
 * A mention found in text: where its markup starts and ends, and the text it shows.
 */
public class MentionModels {
    private final int start;
    private final int end;
    private final String text;

    public MentionModels(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public final String getText() {
        return this.text;
    }
}
