package com.vk.libvideo.live.views.liveswipe;

import android.view.Window;

import com.vk.libvideo.live.base.BaseView;
import com.vk.libvideo.live.views.recommended.RecommendedViewContract;

/**
 * View side of the swipeable live screen; positions passed here and returned by getCurrentPosition
 * index the presenter's owner list.
 */
public interface LiveSwipeContract extends BaseView<LiveSwipePresenterContract> {

    /** The dialog's window (named apart from View's hidden getWindow, which a view cannot override). */
    Window getDialogWindow();

    void setSelectedPosition(int position);

    void setPagingEnabled(boolean enabled);

    void setPagerAdapter(LiveSwipePagerAdapter adapter);

    RecommendedViewContract getRecommendedView();

    void showRecommended();

    boolean isRecommendedShown();

    int getCurrentPosition();

    void showSwipeHint();
}
