/*
 * Declares what a recommended-list presenter may do to its view: attach the adapter, toggle
 * progress and error, scroll and redraw.
 */
package com.vk.libvideo.live.views.recommended;

import com.vk.libvideo.live.base.BaseView;

/** View of the recommended lives: the list, its progress and its error. */
public interface RecommendedViewContract extends BaseView<RecommendedContract> {
    void setAdapter(RecommendedAdapter adapter);

    void setProgressVisibility(boolean visible);

    void setErrorVisibility(boolean visible);

    void scrollToPosition(int position);

    void refresh();
}
