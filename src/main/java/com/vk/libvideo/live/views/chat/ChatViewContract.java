/*
 * Declares what a chat view must offer its presenter: take live events one at a time, accept its
 * list adapter and action links snippet, and be shown, hidden or emptied.
 */
package com.vk.libvideo.live.views.chat;

import com.vk.dto.live.LiveEventModel;
import com.vk.libvideo.live.base.BaseView;
import com.vk.libvideo.live.views.actionlinkssnippet.ActionLinksSnippet;

/**
 * Chat view contract, driven by a ChatPresenterContract presenter.
 */
public interface ChatViewContract extends BaseView<ChatPresenterContract> {

    void addChatEvent(LiveEventModel event);

    void setAdapter(ChatRecyclerAdapter adapter);

    void setActionLinksPresenter(ActionLinksSnippet actionLinksSnippet);

    void hideChat();

    void showChat();

    void clearChat();
}
