package com.vk.im.ui.components.msg_send.picker.loadmore;


import com.vk.im.ui.R;
import android.view.View;

import androidx.annotation.NonNull;

import com.vk.core.extensions.ViewAnimationExtKt;
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder;

/**
 * A view holder for the picker LoadMoreItem. The constructor finds the progress view once. bind
 * fades that view in, and unbind cancels any animation still running on it.
 */
public final class LoadMoreVh extends ListItemViewHolder<LoadMoreItem> {
    private final View progressView;

    public LoadMoreVh(@NonNull View itemView) {
        super(itemView);

        // findViewById returns null when the inflated layout has no view with this id.
        this.progressView = itemView.findViewById(R.id.vkim_progress);
    }

    @Override
    public void bind(LoadMoreItem item) {
        ViewAnimationExtKt.fadeIn(progressView, 200L, 100L);
    }

    @Override
    public void unbind() {
        // This stops a fade started in bind that is still running when the holder is unbound.
        progressView.animate().cancel();
    }
}
