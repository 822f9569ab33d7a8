/*
 * A FrameLayout holding one LiveRecycleView, laid out by a vertical LinearLayoutManager stacked
 * from the end. The presenter gives it the adapter through setAdapter, and addChatEvent appends
 * straight to that adapter's list. The bottom padding follows the camera frame offset and the
 * keyboard. setCadreBottomOffset must come before initialize, because the padding uses the
 * offset's value at that moment. setAdapter must come before addChatEvent, which dereferences the
 * adapter.
 */
package com.vk.libvideo.live.views.chat;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.vk.dto.live.LiveEventModel;
import com.vk.libvideo.live.views.actionlinkssnippet.ActionLinksSnippet;

/** The chat of a live: its events in a list over the bottom of the video, the newest at the bottom. */
public class ChatView extends FrameLayout implements ChatViewContract {
    private final LiveRecycleView list;
    private final LinearLayoutManager layoutManager;
    private ChatPresenterContract presenter;
    private ChatRecyclerAdapter adapter;
    private ActionLinksSnippet actionLinks;

    public ChatView(Context context) {
        super(context);
        list = new LiveRecycleView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // A short list sits at the bottom rather than the top.
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        list.setVerticalFadingEdgeEnabled(true);
        list.setFadingEdges(1, 0, 0, 0);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int cadreBottomOffset;

    /** The broadcaster's camera frame ends this far above the bottom: the chat keeps above it (see initialize). */
    public void setCadreBottomOffset(int offset) {
        cadreBottomOffset = offset;
    }

    /** Lays the list out above the camera frame's bottom offset, its events scrolling under it. */
    public void initialize() {
        // Rows may draw in the bottom padding, so they scroll on under the frame's edge instead of
        // being cut off.
        list.setClipToPadding(false);
        setKeyboardHidden(true);
    }

    /** While the keyboard is open it covers the frame's bottom: the chat goes down to the keyboard. */
    public void setKeyboardHidden(boolean hidden) {
        // Worked case: with an offset of 120, hidden gives 120 of bottom padding and shown gives
        // 0.
        list.setPadding(0, 0, 0, hidden ? cadreBottomOffset : 0);
    }

    public LiveRecycleView getList() {
        return list;
    }

    @Override
    public void setPresenter(ChatPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public ChatPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public void setAdapter(ChatRecyclerAdapter adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    /** Adds the event at the bottom; the list follows it when it was at the end. */
    @Override
    public void addChatEvent(LiveEventModel event) {
        // Measured before inserting, since the new row cannot be visible yet.
        boolean atEnd = presenter == null || presenter.isScrolledToEnd();
        adapter.getEvents().add(event);
        adapter.notifyItemInserted(adapter.getEvents().size() - 1);
        if (atEnd) list.scrollToPosition(adapter.getEvents().size() - 1);
    }

    /** Whether the last event is on screen. */
    public boolean isAtEnd() {
        int last = layoutManager.findLastVisibleItemPosition();
        // Allows one row of slack. With 10 events, a last visible index of 8 or 9 counts as the
        // end and 7 does not. With no adapter, or no visible row, the answer is true.
        return adapter == null || last == RecyclerViewNoPosition || last >= adapter.getItemCount() - 2;
    }

    /**
     * Same value as RecyclerView.NO_POSITION.
     */
    private static final int RecyclerViewNoPosition = -1;

    @Override
    public void setActionLinksPresenter(ActionLinksSnippet actionLinksSnippet) {
        this.actionLinks = actionLinksSnippet;
    }

    @Override
    public void hideChat() {
        setVisibility(View.GONE);
    }

    @Override
    public void showChat() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void clearChat() {
        if (adapter != null) {
            adapter.getEvents().clear();
            // The whole list is redrawn after clearing.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearContent() {
        // Clears only the chat's events.
        clearChat();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
