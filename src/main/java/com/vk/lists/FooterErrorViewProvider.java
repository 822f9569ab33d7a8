/*
 * Builds the RecyclerView holder for an error row with a retry action: a subclass returns an
 * AbstractErrorView from createView, and createViewHolder wraps it, makes it full width and
 * content height, and hands it the retry listener.
 */
package com.vk.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.LayoutParams;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public abstract class FooterErrorViewProvider {

    public static FooterErrorViewProvider defaultProvider = new FooterErrorViewProvider() {

        @Override
        public AbstractErrorView createView(Context context, ViewGroup parent) {
            return new DefaultListErrorView(context);
        }
    };

    /**
     * A fixed view type near the top of the int range, one below the loading footer's and
     * different from the Integer.MAX_VALUE fallback that HeaderAdapter returns.
     */
    public int getViewType() {
        return Integer.MAX_VALUE - 51;
    }

    public ViewHolder createViewHolder(Context context, ViewGroup parent, OnRetryClickListener retryListener) {
        return new ErrorViewHolder(createView(context, parent), retryListener);
    }

    public abstract AbstractErrorView createView(Context context, ViewGroup parent);

    private static final class ErrorViewHolder extends ViewHolder {

        /**
         * The cast holds for views made by createView, whose return type is AbstractErrorView.
         */
        ErrorViewHolder(View itemView, OnRetryClickListener retryListener) {
            super(itemView);
            itemView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
            ((AbstractErrorView) itemView).setRetryClickListener(retryListener);
        }
    }
}
