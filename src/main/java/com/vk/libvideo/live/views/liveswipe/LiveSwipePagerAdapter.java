/*
 * Builds one LiveView page per VideoOwner and gives each page a new LivePresenter configured from
 * this adapter's settings, so every setter must be called before the pager first instantiates
 * items. The page for position 0 is made current, activated, prepared and started once; every
 * other page is only prepared. Attached views are kept in liveViews so the bulk methods can act on
 * each live page, and destroyItem drops them again. getItemPosition finds a page's index by owner
 * id, so when the owners list changes, notifyDataSetChanged moves pages or removes them.
 */
package com.vk.libvideo.live.views.liveswipe;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.live.views.live.LivePresenter;
import com.vk.libvideo.live.views.live.LiveVideoState;
import com.vk.libvideo.live.views.live.LiveView;
import com.vk.libvideo.live.views.recommended.RecommendedDataProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveSwipePagerAdapter extends PagerAdapter {
    /**
     * setOwners stores the given reference rather than a copy, so changes the caller makes to that
     * list later show up in getCount and getItemPosition.
     */
    private List<VideoOwner> owners = new ArrayList<>();
    private LiveViewPager viewPager;

    private String contentType;
    LiveSwipeContract view;
    LiveSwipePresenterContract presenter;

    private RecommendedDataProvider recommendedProvider;
    private boolean autoStart;
    private String focusOwnerId;

    /**
     * Ensures the start path runs once: if the page at position 0 is destroyed and built again, it
     * is only prepared.
     */
    private boolean firstInstantiated = false;
    private long startTime;

    /**
     * Pages currently attached; instantiateItem adds them and destroyItem removes them.
     */
    private Set<LiveView> liveViews = new HashSet<>();
    private boolean startMuted;


    public List<VideoOwner> getOwners() {
        return owners;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Compares views by identity; for every other tracked page it deactivates the presenter,
     * clears content, deactivates the view and releases the player, in that order.
     */
    public void pauseOtherLives(LiveView liveView){
        for(LiveView lv: liveViews){
            if(liveView != lv) {
                lv.getPresenter().setActive(false);
                lv.clearContent();
                lv.deactivate();
                lv.getPresenter().releasePlayer();
            }
        }
    }

    public void setPresenter(LiveSwipePresenterContract presenter) {
        this.presenter = presenter;
    }

    public void setView(LiveSwipeContract view) {
        this.view = view;
    }

    public void setViewPager(LiveViewPager v){
        viewPager = v;
    }

    public void setRecommendedProvider(RecommendedDataProvider rdp) {
        recommendedProvider = rdp;
    }

    public void setAutoStart(Boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setFocusOwnerId(String focusOwnerId) {
        this.focusOwnerId = focusOwnerId;
    }

    public void setOwners(List<VideoOwner> owners) {
        this.owners = owners;
    }

    public void setStartMuted(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public void stopAllLives() {
        for (LiveView liveView : liveViews) {
            liveView.clearContent();
        }
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void releaseAllLives() {
        for (LiveView liveView : liveViews) {
            liveView.hideProgress();
        }
    }

    public void restartAllLives() {
        for (LiveView liveView : liveViews) {
            liveView.showProgress();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((LiveView) object).hideProgress();
        liveViews.remove((LiveView)object);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return owners.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object){
        // Linear scan by owner id. For owners [A, B, C] and the page built for C this returns 2.
        // If C was removed, it returns POSITION_NONE and the ViewPager destroys that page.
        LiveView lv = (LiveView)object;
        int pos = 0;
        for (VideoOwner owner : owners) {
            if(owner.id.equals(lv.getPresenter().getVideoOwner().id)){
                return pos;
            }
            pos++;
        }

        return PagerAdapter.POSITION_NONE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Position must be below getCount, or get throws.
        VideoOwner owner = owners.get(position);

        LiveView liveView = new LiveView(container.getContext());
        // The tag is the owner id, so a page can be found by its owner.
        liveView.setTag(owner.id);

        LivePresenter livePresenter = new LivePresenter(liveView);
        livePresenter.setSwipeMode(true);
        livePresenter.setVideoState(new LiveVideoState(liveView, viewPager));
        livePresenter.setCloseProvider(presenter.getCloseProvider());
        livePresenter.setLifecycleHandler(presenter.getLifecycleHandler());
        livePresenter.setRecommendedDataProvider(recommendedProvider);
        livePresenter.setStartTime(startTime);
        // focusOwnerId is cleared after the first match, so only the first page built for that
        // owner is focused.
        if (focusOwnerId != null && focusOwnerId.equals(owner.id)) {
            livePresenter.setFocused(true);
            focusOwnerId = null;
        }

        liveView.setPresenter(livePresenter);
        // The view must be set before instantiation, because the dialog window is read from it
        // here.
        liveView.setWindow(view.getDialogWindow());
        liveView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        liveView.getPresenter().setVideoOwner(owner);
        liveView.getPresenter().setContentType(contentType);
        liveView.getPresenter().setStartMuted(startMuted);

        // Only the first page honours the autoStart setting and is started right away. Other pages
        // always get autoStart true and are prepared without being started.
        if(position == 0 && !firstInstantiated){
            viewPager.setCurLiveView(liveView);
            liveView.getPresenter().setCurrent(true);
            liveView.getPresenter().setAutoStart(autoStart);
            liveView.getPresenter().setActive(true);
            liveView.getPresenter().prepare();
            liveView.getPresenter().start();

            firstInstantiated = true;
        }else {
            liveView.getPresenter().setAutoStart(true);
            liveView.getPresenter().setCurrent(false);
            liveView.getPresenter().prepare();
        }

        container.addView(liveView);
        // Tracking starts only once the view is attached to the container.
        liveViews.add(liveView);

        return liveView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View v, @NonNull Object object) {
        return v == object;
    }

}
