/*
 * Declares the view half of the live screen's view–presenter pair, whose presenter is a
 * LiveContract through BaseView. The presenter drives it through reset, system-UI, progress, error
 * and preview calls. It reaches each overlay of the screen through an accessor that returns that
 * overlay's own contract. The video texture view and the preview image view are exposed as well,
 * so other code can work on them directly.
 */
package com.vk.libvideo.live.views.live;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.vk.dto.common.Image;
import com.vk.dto.common.Restriction;
import com.vk.libvideo.a0.i.c.DonationViewContract;
import com.vk.libvideo.a0.i.d.EndViewContract;
import com.vk.libvideo.a0.i.f.FlyView;
import com.vk.libvideo.a0.i.g.NowContract;
import com.vk.libvideo.a0.i.h.UpcomigContractView;
import com.vk.libvideo.live.base.BaseView;
import com.vk.libvideo.live.views.addbutton.AddButtonViewContract;
import com.vk.libvideo.live.views.chat.ChatViewContract;
import com.vk.libvideo.live.views.error.ErrorContract;
import com.vk.libvideo.live.views.gifts.GiftsViewContract;
import com.vk.libvideo.live.views.menubutton.MenuButtonViewContract;
import com.vk.libvideo.live.views.spectators.SpectatorsContract;
import com.vk.libvideo.live.views.stat.StatContract;
import com.vk.libvideo.live.views.write.WriteViewContract;
import com.vk.media.player.video.view.PreviewImageView;
import com.vk.media.player.video.view.VideoTextureView;

/**
 * View side of the live screen, with sub-view accessors and progress, error and preview control.
 */
public interface LiveViewContract extends BaseView<LiveContract> {

    void resetState();

    void hideSystemUi();

    /**
     * Driven by ProgressErrorStateMashine.applyState, which calls exactly one of each show/hide
     * pair.
     */
    void showProgress2();
    void hideProgress2();

    void showError(String title, String text, ErrorContract errorContract);
    void hideError();

    /**
     * Overrides the declaration inherited through BaseView; an implementing Android view satisfies
     * it with its own View.getContext.
     */
    @Override
    Context getContext();

    /**
     * Gives direct access to the preview image view, beside showPreview and hidePreview, which
     * change it through the contract.
     */
    PreviewImageView getPreviewImageView();

    /**
     * The preview may be null; isVideoEnded lets the view choose the preview for a finished video.
     */
    void showPreview(@Nullable Image previewImg, boolean animated, boolean isVideoEnded);
    /**
     * Counterpart of showPreview; it takes no arguments, so it removes whatever preview is
     * showing.
     */
    void hidePreview();

    /**
     * Each accessor returns the sub-view contract; the meaning of the boolean flag is defined by
     * the implementing view.
     */
    WriteViewContract writeContract(boolean change);
    DonationViewContract donationContract(boolean change);
    UpcomigContractView upcomingContract(boolean change);
    EndViewContract endContract(boolean change);
    /**
     * Returns the same contract type as endContract, so callers choose between the two overlays
     * only by which method they call.
     */
    EndViewContract replayEndContract(boolean aChange);
    MenuButtonViewContract menuContract(boolean change);
    FlyView flyContract(boolean change);
    StatContract statContract(boolean change);
    GiftsViewContract giftsContract(boolean change);
    ChatViewContract chatContract(boolean change);
    NowContract nowContract(boolean change);
    AddButtonViewContract addButtonContract(boolean aChange);
    SpectatorsContract spectatorsContract(boolean aChange);
    /**
     * Unlike the accessors above, it takes no flag; it returns the texture view the video is drawn
     * on.
     */
    VideoTextureView getVideoView();

    /**
     * Shows a placeholder inside the given container with reason as its text.
     */
    void showPlaceholder(String reason, ViewGroup container);
    void showRestriction(Restriction restriction);

}
