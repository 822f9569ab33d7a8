/*
 * Gives the picker list a holder for a view that needs no per-item binding.
 */
package com.vk.market.picker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Plain holder that only wraps its item view.
 */
final class HeaderViewHolder extends ViewHolder {
    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
