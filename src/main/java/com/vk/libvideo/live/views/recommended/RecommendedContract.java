/*
 * Declares the recommended-list presenter: the adapter it owns, a loaded flag, the open handler
 * for a tile and the statistics it reports to.
 */
package com.vk.libvideo.live.views.recommended;

import com.vk.libvideo.live.base.LiveStatNew;

import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.live.base.BasePresenter;

/** Presenter of a list of recommended lives; the swipe screen fills its adapter once (then it is loaded). */
public interface RecommendedContract extends BasePresenter {
    RecommendedAdapter getAdapter();

    boolean isLoaded();

    void setLoaded(boolean loaded);

    /** Switches the live screen to the owner's live: its tile was tapped, or (byTimer) its countdown ran out. */
    void openOwner(VideoOwner owner, boolean byTimer);

    /** The live's statistics, told of the lives opened from this list. */
    void setLiveStat(LiveStatNew stat);
}
