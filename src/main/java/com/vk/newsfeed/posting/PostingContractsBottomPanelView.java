/*
 * Drives the composer's bottom panel and its strip of poster backgrounds. The strip's items can be
 * set all at once, or added, updated and removed one by one. Separate calls toggle the dots, the
 * error, the loading state and the scroll button, while the start and stop hooks come from
 * PostingContractsLifecycle.
 */
package com.vk.newsfeed.posting;

import com.vk.newsfeed.posting.dto.PosterPreviewItem;

import java.util.List;

public interface PostingContractsBottomPanelView extends PostingContractsLifecycle {
    void setPreviewItems(List<PosterPreviewItem> data);

    void addPreviewItem(PosterPreviewItem data);

    void updatePreviewItem(PosterPreviewItem data);

    void resetPreview();

    void showPreview();

    void hidePreview();

    void removePreviewItem(PosterPreviewItem data);

    void clearPreview();

    void setPreviewEnabled(boolean isEnabled);

    void scrollPosterPreviewItemToPosition(int position, boolean animFling);

    void setScrollable(boolean isEnabled);

    void showDots();

    void hideDots();

    void showError();

    void hideError();

    void setLoading(boolean isEnabled);

    void showLoading();

    void hideLoading();

    void setVisibleState(boolean visibleState);

    void hideScrollButton();

    final class Defaults {
        /**
         * Fills omitted arguments, then forwards. A non-null o always throws, so callers pass
         * null.
         */
        public static void scrollPosterPreviewItemToPosition(PostingContractsBottomPanelView postingContractsBottomPanelView, int position, boolean animFling, int mask, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: scrollPosterPreviewItemToPosition");
            } else {
                // When bit 2 of mask is set, animFling defaults to true; mask 0 keeps the caller's
                // value.
                if ((mask & 2) != 0) animFling = true;
                // With mask 3, bit 2 is set, so animFling becomes true whatever was passed. With
                // mask 1 it is not set, so a false animFling is forwarded as false.
                postingContractsBottomPanelView.scrollPosterPreviewItemToPosition(position, animFling);
            }
        }
    }
}
