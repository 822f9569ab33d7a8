/*
 * Drives the screen shown when a live broadcast has ended. start fills the view with the owner's
 * name and photo and a small video thumbnail, and sets up an add button when the owner can be
 * added. If recommendations are enabled, start also builds a recommended-videos presenter and
 * registers it with the data provider. The setters for the close provider, the stats, the data
 * provider and the recommended flag must be called before start and before the user actions that
 * use them, and stop unregisters the recommended presenter. User actions are forwarded to platform
 * bridges for sharing, profiles and the live carousel.
 */
package com.vk.libvideo.a0.i.d;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.vk.bridges.SharingBridge;
import com.vk.bridges.UsersBridgeProvider;
import com.vk.bridges.VideoBridge;
import com.vk.core.util.ContextExtensionsKt;
import com.vk.dto.common.ImageSize;
import com.vk.dto.common.VideoFile;
import com.vk.dto.group.Group;
import com.vk.dto.user.UserProfile;
import com.vk.imageloader.ImageScreenSize;
import com.vk.libvideo.a0.LiveCloseProvider;
import com.vk.libvideo.a0.h.LiveUsersController;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.libvideo.live.views.addbutton.AddButtonContract;
import com.vk.libvideo.live.views.addbutton.AddButtonPresenter;
import com.vk.libvideo.live.views.recommended.RecommendedContract;
import com.vk.libvideo.live.views.recommended.RecommendedDataProvider;
import com.vk.libvideo.live.views.recommended.RecommendedPresenter;
import com.vk.stat.scheme.SchemeStat;
import com.vk.stat.scheme.SchemeStatEx;

/**
 * Управление View, показываемом после окончания трансляции
 */

public class EndPresenter implements EndContract {
    private final UserProfile userProfile;
    private final Group group;
    private final EndViewContract view;
    private final VideoFile video;
    /**
     * Shared singleton that decides whether the current user can add the owner.
     */
    private final LiveUsersController usersController = LiveUsersController.getInstance();
    private boolean showRecommended;
    private RecommendedDataProvider recommendedDataProvider;
    private LiveStatNew liveStat;
    private AddButtonContract addButtonPresenter;
    private RecommendedContract recommendedPresenter;
    private LiveCloseProvider closeProvider;

    public EndPresenter(VideoFile video, UserProfile userProfile, Group group, EndViewContract view) {
        this.userProfile = userProfile;
        this.group = group;
        this.video = video;
        this.view = view;
    }

    @Override
    public void start() {
        // Picks the thumbnail that matches the small screen-size width; its URL, or null when none
        // matches, is passed to the view as the mask image.
        ImageSize image = video.image.getImageByWidth(ImageScreenSize.SMALL.getSize());
        String maskImageUrl = image == null ? null : image.getUrl();
        boolean showAccess;
        // A negative owner id means the video belongs to a community, so the group is shown with
        // no gender and the group flag set; otherwise the user profile is shown.
        if (video.ownerId < 0) {
            showAccess = usersController.canAdd(group);
            view.showUserInfo(group.name, false, true, group.photo, maskImageUrl);
        } else {
            showAccess = usersController.canAdd(userProfile);
            view.showUserInfo(userProfile.fullName, userProfile.female, false, userProfile.photo, maskImageUrl);
        }
        if (showAccess) {
            // One presenter serves both the text and the image add buttons; each button is
            // attached only if the view provides it, and the presenter is then started once.
            addButtonPresenter = new AddButtonPresenter(video, userProfile, group);
            if (this.view.getAddButton() != null) {
                addButtonPresenter.attachView(this.view.getAddButton());
                this.view.getAddButton().setPresenter(addButtonPresenter);
            }
            if (this.view.getImgAddButton() != null) {
                addButtonPresenter.attachView(this.view.getImgAddButton());
                this.view.getImgAddButton().setPresenter(addButtonPresenter);
            }
            addButtonPresenter.start();
        } else {
            // When adding is not allowed, whichever buttons exist are hidden.
            if (this.view.getAddButton() != null) {
                this.view.getAddButton().setVisible(false);
            }
            if (this.view.getImgAddButton() != null) {
                this.view.getImgAddButton().setVisible(false);
            }
        }

        // Recommendations need both the flag and a recommended view; with the flag set but no
        // view, nothing is created and the block is left as it is.
        if (showRecommended) {
            if (view.getRecommendedView() != null) {
                recommendedPresenter = new RecommendedPresenter(video, true, true, view.getRecommendedView());
                // liveStat must already be set, since it is handed over here.
                recommendedPresenter.setLiveStat(liveStat);
                view.getRecommendedView().setPresenter(recommendedPresenter);
                recommendedPresenter.start();
                if (recommendedDataProvider != null) {
                    // Registered so the provider can feed this presenter; stop removes it again.
                    recommendedDataProvider.addRecommendedContract(recommendedPresenter);
                }
            }
        } else {
            view.hideRecommended();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        // Unregisters the presenter created in start; when no recommended presenter was made, null
        // is passed.
        if (recommendedDataProvider != null)
            recommendedDataProvider.removeRecommendedContract(recommendedPresenter);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setCloseProvider(LiveCloseProvider provider) {
        this.closeProvider = provider;
    }

    @Override
    public void setLiveStat(@NonNull LiveStatNew stat) {
        this.liveStat = stat;
    }

    @Override
    public void setRecommendedDataProvider(RecommendedDataProvider provider) {
        this.recommendedDataProvider = provider;
    }

    @Override
    public void setShowRecommended(boolean show) {
        this.showRecommended = show;
    }

    @Override
    public void shareLive() {
        SharingBridge.instance.share(view.getContext(), video);
    }

    @Override
    public void openUserProfile() {
        if (video != null) {
            // Opens the owner's profile by owner id, which is negative for a community video.
            UsersBridgeProvider.get().openProfile(view.getContext(), video.ownerId, "");
        }
    }

    @Override
    public void closeLive() {
        // Requires setCloseProvider to have been called; the provider shows the confirmation
        // dialog.
        closeProvider.showCloseDialog();
    }

    @Override
    public void showStoryAfterLive() {
        // The carousel needs an Activity, which is found through the view's context; without one
        // the call does nothing.
        Activity context = ContextExtensionsKt.findActivity(view.getContext());
        if (context != null) {
            // Opens the live carousel at position 0 with the source story_live_finished and a
            // referrer for the live carousel screen.
            VideoBridge.get().openLiveCarousel(context, 0, null, null, "story_live_finished", SchemeStatEx.refFor(SchemeStat.EventScreen.LIVE_CAROUSEL));
        }
    }
}
