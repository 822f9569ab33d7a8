package com.vk.newsfeed.views.poster;

public interface PosterTextViews {
    void updateTextSize(int i);
    
    public static final class PosterTextViewsDefaults {
        // Applies the default argument: bit 0 of the mask means the size was omitted.
        public static void updateTextSize(PosterTextViews posterTextViews, int i, int i2, Object obj) {
            if (obj == null) {
                if ((i2 & 1) != 0) {
                    // Omitted size becomes zero.
                    i = 0;
                }
                posterTextViews.updateTextSize(i);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateTextSize");
        }
    }
}
