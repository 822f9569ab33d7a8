/*
 * Adapts a list of VideoOwner to RecyclerView tiles. Each tile is a RecommendedElement that gets
 * the shared presenter once, when it is created, and a new owner each time it is bound.
 */
package com.vk.libvideo.live.views.recommended;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.live.views.recommended.f.RecommendedElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended lives, one tile each (RecommendedElement: the live's picture, its owner and views);
 * a tap on a tile, or its countdown, selects that live in the pager (the presenter's openOwner).
 */
public class RecommendedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecommendedContract presenter;
    /**
     * Starts empty, so getItemCount is 0 before setItems.
     */
    private List<VideoOwner> items = new ArrayList<>();

    public RecommendedAdapter(RecommendedContract presenter) {
        this.presenter = presenter;
    }

    /** Takes the swipe screen's own list, so its later inserts and removals show here. */
    public void setItems(List<VideoOwner> items) {
        // The list is shared, not copied, and no notify call is made here. After a change, a
        // caller must trigger notifyDataSetChanged, for example through RecommendedView.refresh.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All tiles share one presenter, so it is set once per tile; only the model changes when a
        // holder is reused.
        RecommendedElement tile = new RecommendedElement(parent.getContext());
        tile.setPresenter(presenter);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(tile) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RecommendedElement) holder.itemView).setModel(items.get(position));
    }
}
