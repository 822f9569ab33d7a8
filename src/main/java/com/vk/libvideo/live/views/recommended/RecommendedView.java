/*
 * Builds its children in code: a horizontal RecyclerView filling the frame, then a centered
 * ProgressBar and a hidden error text. These two are added later, so they draw above the list. The
 * presenter attaches the adapter and toggles progress and error. showProgress and hideProgress
 * drive the same bar as setProgressVisibility.
 */
package com.vk.libvideo.live.views.recommended;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.libvideo.R;

/** The recommended lives (over the swipe screen, on the end screen): a list, its progress while it loads, and an error line when the load fails. */
public class RecommendedView extends FrameLayout implements RecommendedViewContract {
    private final RecyclerView list;
    private final ProgressBar progress;
    private final TextView error;
    private RecommendedContract presenter;

    public RecommendedView(Context context) {
        super(context);
        list = new RecyclerView(context);
        // Horizontal and not reversed, so tiles run from left to right.
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        // Visible from the start; it stays visible until setProgressVisibility(false) or
        // hideProgress, as setLoaded(true) causes.
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        error = new TextView(context);
        error.setText(R.string.live_recommended_error);
        // Opaque white in ARGB.
        error.setTextColor(0xffffffff);
        // Hidden until setErrorVisibility(true). Showing the error does not hide the progress, so
        // callers set both.
        error.setVisibility(GONE);
        addView(error, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setPresenter(RecommendedContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public RecommendedContract getPresenter() {
        return presenter;
    }

    @Override
    public void setAdapter(RecommendedAdapter adapter) {
        list.setAdapter(adapter);
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setErrorVisibility(boolean visible) {
        error.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void scrollToPosition(int position) {
        list.scrollToPosition(position);
    }

    @Override
    public void refresh() {
        // Does nothing before setAdapter. Otherwise it rebinds every row, which is how changes to
        // the list shared through RecommendedAdapter.setItems become visible.
        if (list.getAdapter() != null) list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void clearContent() {
    }

    @Override
    public void showProgress() {
        setProgressVisibility(true);
    }

    @Override
    public void hideProgress() {
        setProgressVisibility(false);
    }
}
