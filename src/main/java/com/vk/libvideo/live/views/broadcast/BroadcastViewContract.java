/*
 * The presenter drives the broadcast screen through this contract. It has one visibility setter
 * per overlay, hideAll and showAll for all overlays together, and getters that build an overlay's
 * view only when asked to. A caller that passes false to a getter must handle a null result.
 */
package com.vk.libvideo.live.views.broadcast;

import android.view.ViewGroup;

import com.vk.libvideo.a0.i.a.BroadcastErrorViewContract;
import com.vk.libvideo.a0.i.b.CounterViewContract;
import com.vk.libvideo.a0.i.c.DonationViewContract;
import com.vk.libvideo.a0.i.e.EndBroadcastContract;
import com.vk.libvideo.a0.i.f.FlyView;
import com.vk.libvideo.a0.i.g.NowContract;
import com.vk.libvideo.live.base.BaseView;
import com.vk.libvideo.live.views.chat.ChatViewContract;
import com.vk.libvideo.live.views.spectators.SpectatorsContract;
import com.vk.libvideo.live.views.stat.StatContract;
import com.vk.libvideo.live.views.write.WriteViewContract;

/**
 * View side of the broadcast screen; it owns the overlay subviews it hands out.
 */
public interface BroadcastViewContract extends BaseView<BroadcastContract> {

    /**
     * Shows the preview for the given uri inside the container passed in.
     */
    void showPreview(String uri, ViewGroup previewContainer);

    void hideKeyboard();

    void hideProgressBar();

    /**
     * One setter per overlay; each one shows or hides only its own overlay.
     */
    void setChatVisibility(boolean visibility);

    void setSpectatorsVisibility(boolean visibility);

    void setStatVisibility(boolean visible);

    void setNowVisibility(boolean visible);

    void setDonationVisibility(boolean visible);

    void setWriteVisibility(boolean visible);

    void setFlyVisibility(boolean visible);

    void setCounterVisibility(boolean visible);

    void onBack();

    /**
     * Hides every overlay at once; showAll is its counterpart.
     */
    void hideAll();

    void showAll();

    /**
     * Each getter creates its subview only when needCreate is true; otherwise it may return null
     * if none exists yet.
     */
    ChatViewContract getChatView(boolean needCreate);

    WriteViewContract getWriteView(boolean needCreate);

    DonationViewContract getDonationView(boolean needCreate);

    FlyView getFlyView(boolean needCreate);

    SpectatorsContract getSpectatorsView(boolean needCreate);

    CounterViewContract getCounterView(boolean needCreate);

    StatContract getStatView(boolean needCreate);

    NowContract getNowView(boolean needCreate);

    EndBroadcastContract getEndBroadcastView(boolean needCreate);

    BroadcastErrorViewContract getBroadcastErrorView(boolean needCreate);
}
