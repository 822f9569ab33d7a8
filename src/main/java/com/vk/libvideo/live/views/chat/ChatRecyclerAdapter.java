/*
 * Feeds a list of live events into a RecyclerView, using each event's numeric type as its view
 * type. onCreateViewHolder builds a Comment or Announce row wired to the shared presenter, and
 * onBindViewHolder casts the holder's item view back to that same class to bind it. Both switches
 * list the same type values, so they must change together, or a row built as one class would be
 * cast to the other. Callers fill the list through getEvents, and a detached row is released if it
 * implements Releasable.
 */
package com.vk.libvideo.live.views.chat;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.dto.live.LiveEventModel;
import com.vk.libvideo.live.views.chat.g.Announce;
import com.vk.libvideo.live.views.chat.g.Comment;
import com.vk.libvideo.live.views.chat.g.Releasable;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the live chat list; each event's field type picks both the view type and which row view
 * binds it.
 */
public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every row built here, set once at creation rather than on each bind.
     */
    private final ChatPresenterContract presenter;
    private boolean isAnimated;
    /**
     * getEvents hands out this same instance, so callers that change it must notify the adapter
     * themselves.
     */
    private final List<LiveEventModel> events = new ArrayList<>();

    public ChatRecyclerAdapter(ChatPresenterContract presenter, boolean isAnimated) {
        super();
        this.presenter = presenter;
        this.isAnimated = isAnimated;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot rather than the event when items are
        // inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return events.get(position).type;
    }

    public List<LiveEventModel> getEvents() {
        return events;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LiveEventModel event = events.get(position);
        // Event types not listed here are left unbound.
        switch (event.type) {
            case 2:
                ((Comment) holder.itemView).bind(event, isAnimated);
                break;
            case 1:
            case 8:
            case 13:
            case 10:
            case 11:
                ((Announce) holder.itemView).bind(event, isAnimated);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 2:
                final Comment comment = new Comment(parent.getContext());
                comment.setPresenter(presenter);
                vh = new RecyclerView.ViewHolder(comment) {
                };
                break;
            case 1:
            case 8:
            case 13:
            case 10:
            case 11:
                final Announce announce = new Announce(parent.getContext());
                announce.setPresenter(presenter);
                vh = new RecyclerView.ViewHolder(announce) {
                };
                break;
        }
        return vh;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Only views implementing Releasable have anything to release, and it happens before the
        // superclass callback runs.
        if (view instanceof Releasable) {
            ((Releasable) view).release();
        }
        super.onViewDetachedFromWindow(holder);
    }

}
