package com.vk.mentions;

/**
 * Receives the current query, item count, loading state and selection for a suggestion list.
 */
public interface MentionSuggestViewer {
    void setQuery(String str);

    void setItemCount(int i);

    void showLoading();

    void onSuggestionSelected(Integer num, int i);

    public static final class SuggestViewerDefaults {
        /**
         * No-op default, so viewers that ignore selection can delegate here.
         */
        public static void defaultSuggestionSelected(MentionSuggestViewer mentionSuggestViewer, Integer num, int count) {
        }
    }
}
