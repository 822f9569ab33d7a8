/*
 * Presenter interface for the write panel of a live video screen. It lets the view send reactions,
 * hearts, public and private comments, stop the broadcast, toggle gifts and masks, and read the
 * current state and stats. The setter methods give the presenter its collaborators (broadcast,
 * masks, chat, gifts, fly views) after construction. Lifecycle calls come from BasePresenter.
 */
package com.vk.libvideo.live.views.write;

import com.vk.libvideo.a0.LiveBroadcastProvider;
import com.vk.libvideo.a0.MasksProvider;
import com.vk.libvideo.a0.i.f.FlyContract;
import com.vk.libvideo.live.base.BasePresenter;
import com.vk.libvideo.live.base.LiveStatNew;
import com.vk.libvideo.live.views.chat.ChatContract;
import com.vk.libvideo.live.views.gifts.GiftsViewContract;

public interface WriteContract extends BasePresenter {

    void sendReaction(int reaction, String url);
    void sendComment(String text);
    void sendPrivateComment(String text);

    /**
     * In WritePresenter, STREAMING is chosen when the presenter was built for owner content;
     * otherwise FULL or NO_COMMENTS follows the video's canComment flag.
     */
    enum State {
        FULL, NO_COMMENTS, STREAMING
    }

    boolean isCommentsAllowed();

    void toggleGifts();
    boolean isStreaming();
    void toggleMasks();

    WriteContract.State getState();
    LiveStatNew getLiveStat();
    void sendHeart();
    void stopBroadcast();

    void setLiveStat(LiveStatNew stat);

    void setMaskEnabled(boolean edit);

    void cancelPrivateComment();
    /**
     * WritePresenter null-checks each of these collaborators before use, so any of them may be
     * left unset.
     */
    void setBroadcastProvider(LiveBroadcastProvider broadcastProvider);
    void setMasksProvider(MasksProvider masksProvider);
    void setChatContract(ChatContract chatContract);
    void setGiftsContract(GiftsViewContract giftsContract);
    void setFlyContract(FlyContract flyContract);

    void scheduleStickerRefresh();
}
