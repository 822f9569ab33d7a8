/*
 * A contract for poster text views to resize their text by an extra number of sp, plus a helper
 * that fills in the default when the size is omitted.
 */
package com.vk.newsfeed.views.poster;

public interface PosterTextViews {
    void updateTextSize(int additionalSizeSp);
    
    public static final class PosterTextViewsDefaults {
        // Applies the default argument: bit 0 of the mask means the size was omitted.
        public static void updateTextSize(PosterTextViews posterTextViews, int additionalSizeSp, int mask, Object obj) {
            // A non-null obj marks a super call, which is refused below.
            if (obj == null) {
                // For example, mask 1 with size 7 applies 0, while mask 0 keeps 7.
                if ((mask & 1) != 0) {
                    additionalSizeSp = 0;
                }
                posterTextViews.updateTextSize(additionalSizeSp);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateTextSize");
        }
    }
}
