package com.vk.market.picker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Plain holder that only wraps its item view.
 */
final class GoodsPickerAdapter1 extends ViewHolder {
    public GoodsPickerAdapter1(View itemView) {
        super(itemView);
    }
}
