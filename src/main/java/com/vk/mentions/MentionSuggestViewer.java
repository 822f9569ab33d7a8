package com.vk.mentions;

/**
 * Receives the query typed after a mention character, the mention at the cursor, the end of a
 * suggestion and each move of the mention's start.
 */
public interface MentionSuggestViewer {
    void setQuery(String query);

    void onCursorInMention(int mentionId);

    void onNoMentionTyped();

    void onMentionStartChanged(Integer previousStart, int start);

    public static final class SuggestViewerDefaults {
        /**
         * No-op default, so viewers that ignore the start's moves can delegate here.
         */
        public static void defaultMentionStartChanged(MentionSuggestViewer mentionSuggestViewer, Integer previousStart, int start) {
        }
    }
}
