/*
 * Owns one RecommendedAdapter and hands it to the view on start; the loaded flag's setter also
 * toggles the view's progress. openOwner does not touch the pager itself. It reports the open to
 * LiveStatNew when one is set, then posts a SetSelectedLiveEvent on the EventBusController with
 * the owner's id. Whichever screen listens then selects that live.
 */
package com.vk.libvideo.live.views.recommended;

import com.vk.libvideo.live.base.LiveStatNew;

import com.vk.dto.common.VideoFile;
import com.vk.dto.live.SetSelectedLiveEvent;
import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.a0.h.EventBusController;

/**
 * The recommended lives around a video: the view shows the adapter that the swipe screen fills.
 * (The flags tell the end screen's list from the swipe screen's; both show the same rows here.)
 */
public class RecommendedPresenter implements RecommendedContract {
    private final RecommendedViewContract view;
    /**
     * Built with this presenter, so every tile it creates calls back into openOwner here.
     */
    private final RecommendedAdapter adapter = new RecommendedAdapter(this);
    private final VideoFile video;
    private boolean loaded;
    private LiveStatNew liveStat;

    public RecommendedPresenter(VideoFile video, boolean endScreen, boolean horizontal, RecommendedViewContract view) {
        this.video = video;
        this.view = view;
    }

    @Override
    public RecommendedAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        // Progress shows exactly while not loaded: setLoaded(false) shows it, and setLoaded(true)
        // hides it.
        view.setProgressVisibility(!loaded);
    }

    @Override
    public void setLiveStat(LiveStatNew stat) {
        liveStat = stat;
    }

    @Override
    public void openOwner(VideoOwner owner, boolean byTimer) {
        // Without setLiveStat nothing is reported, but the event is still posted.
        if (liveStat != null) liveStat.onRecommendedOpen(owner.id, byTimer);
        SetSelectedLiveEvent event = SetSelectedLiveEvent.create();
        event.setOwnerId(owner.id);
        event.setSelected(true);
        EventBusController.getInstance().post(event);
    }

    @Override
    public void start() {
        // The view has no adapter until start, so the list is empty before it.
        view.setAdapter(adapter);
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }
}
