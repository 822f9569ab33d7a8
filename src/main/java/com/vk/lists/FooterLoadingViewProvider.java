/*
 * Builds the RecyclerView holder for a loading row: a subclass supplies the view, and
 * createViewHolder wraps it in a holder that sets full-width, content-height layout params,
 * replacing any the view already had.
 */
package com.vk.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.LayoutParams;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public abstract class FooterLoadingViewProvider {

    public static FooterLoadingViewProvider defaultProvider = new FooterLoadingViewProvider() {

        @Override
        public View createView(Context context, ViewGroup parent) {
            // Passing the parent with attachToRoot false lets inflation resolve layout attributes
            // while leaving attaching to the RecyclerView.
            return LayoutInflater.from(context).inflate(R.layout.view_default_list_loading, parent, false);
        }
    };

    /**
     * One above the error footer's view type, so the two footers never share a type.
     */
    public int getViewType() {
        return Integer.MAX_VALUE - 50;
    }

    public ViewHolder createViewHolder(Context context, ViewGroup parent) {
        return new LoadingViewHolder(createView(context, parent));
    }

    protected abstract View createView(Context context, ViewGroup parent);

    protected final static class LoadingViewHolder extends ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
        }
    }
}
