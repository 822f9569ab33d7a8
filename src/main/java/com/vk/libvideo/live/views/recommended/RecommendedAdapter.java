package com.vk.libvideo.live.views.recommended;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.dto.live.SetSelectedLiveEvent;
import com.vk.dto.video.VideoOwner;
import com.vk.libvideo.a0.h.EventBusController;

import java.util.ArrayList;
import java.util.List;

/** The recommended lives, one row each (the live's title); a tap selects that live in the pager. */
public class RecommendedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoOwner> items = new ArrayList<>();

    /** Takes the swipe screen's own list, so its later inserts and removals show here. */
    public void setItems(List<VideoOwner> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextColor(0xffffffff);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final VideoOwner owner = items.get(position);
        ((TextView) holder.itemView).setText(owner.video != null ? owner.video.title : owner.id);
        holder.itemView.setOnClickListener(v -> {
            SetSelectedLiveEvent event = SetSelectedLiveEvent.create();
            event.setOwnerId(owner.id);
            event.setSelected(true);
            EventBusController.getInstance().post(event);
        });
    }
}
