/*
 * A ViewPager whose touch input can be switched off and which remembers the current LiveView;
 * LiveSwipeView sets both. When paging is off, both touch handlers return false without calling
 * super, so the pager neither intercepts touches from its pages nor scrolls. setCurrentItem still
 * works in that state.
 */
package com.vk.libvideo.live.views.liveswipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.vk.libvideo.live.views.live.LiveView;

/** The pager of the swipe screen: one live a page, paging that can be locked, and the live on screen. */
public class LiveViewPager extends ViewPager {
    /**
     * The pager never updates this itself; only setCurLiveView changes it.
     */
    private LiveView curLiveView;
    private boolean pagingEnabled = true;

    public LiveViewPager(Context context) {
        this(context, null);
    }

    public LiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveView getCurLiveView() {
        return curLiveView;
    }

    public void setCurLiveView(LiveView liveView) {
        this.curLiveView = liveView;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
