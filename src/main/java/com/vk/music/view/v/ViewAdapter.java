/*
 * Shows one fixed view as a single row, or no row while hidden. Views come from a factory, either
 * given or one that inflates a layout, and each bind only calls the optional callback. Clearing
 * hides the row.
 */
package com.vk.music.view.v;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.common.functions.F1;
import com.vk.common.functions.VoidF;
import com.vk.lists.Clearable;

import me.grishka.appkit.views.UsableRecyclerView;

@Deprecated
public final class ViewAdapter extends UsableRecyclerView.Adapter implements Clearable {

    private final F1<View, ViewGroup> viewFactory;
    private final VoidF bindCallback;
    private final int viewType;
    private boolean visible = true;

    public ViewAdapter(@NonNull final LayoutInflater inflater, @LayoutRes int layoutRes, int viewType) {
        this(new F1<View, ViewGroup>() {
            @Override
            public View apply(ViewGroup viewGroup) {
                // Inflates without attaching, so the RecyclerView adds the view itself.
                return inflater.inflate(layoutRes, viewGroup, false);
            }
        }, viewType);
    }

    public ViewAdapter(@NonNull F1<View, ViewGroup> viewFactory, int viewType) {
        this(viewFactory, null, viewType);
    }

    public ViewAdapter(@NonNull F1<View, ViewGroup> viewFactory, @Nullable VoidF bindCallback, int viewType) {
        this.viewFactory = viewFactory;
        this.bindCallback = bindCallback;
        this.viewType = viewType;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UsableRecyclerView.SimpleViewHolder(viewFactory.apply(parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is no item data to apply; the callback is the only bind hook.
        if (bindCallback != null) {
            bindCallback.f();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        // The id is the negated view type, so view type 5 gives id -5 for the single row.
        return -viewType;
    }

    @Override
    public int getItemCount() {
        // setVisible switches between one row and none and refreshes the list.
        return visible ? 1 : 0;
    }

    @Override
    public void clear() {
        setVisible(false);
    }
}
