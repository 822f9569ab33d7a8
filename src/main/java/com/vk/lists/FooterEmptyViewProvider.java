/*
 * Builds the RecyclerView holder for an empty-list row: a subclass supplies the view through
 * createView, and createViewHolder wraps it in a holder that sets full-width, content-height
 * layout params. The shared default builds a DefaultListEmptyView.
 */
package com.vk.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.LayoutParams;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public abstract class FooterEmptyViewProvider {

    /**
     * Public, static and not final, so reassigning it changes the provider that every later reader
     * of the field gets.
     */
    public static FooterEmptyViewProvider defaultProvider = new FooterEmptyViewProvider() {

        @Override
        public View createView(Context context, ViewGroup parent) {
            return new DefaultListEmptyView(context);
        }
    };

    public ViewHolder createViewHolder(Context context, ViewGroup parent) {
        return new EmptyViewHolder(createView(context, parent));
    }

    protected abstract View createView(Context context, ViewGroup parent);

    public final class EmptyViewHolder extends ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
        }
    }
}
