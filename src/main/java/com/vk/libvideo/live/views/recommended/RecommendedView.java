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

/** The recommended lives over the swipe screen: a list, a progress and an error line; hidden until shown. */
public class RecommendedView extends FrameLayout implements RecommendedViewContract {
    private final RecyclerView list;
    private final ProgressBar progress;
    private final TextView error;
    private RecommendedContract presenter;

    public RecommendedView(Context context) {
        super(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        error = new TextView(context);
        error.setText(R.string.live_recommended_error);
        error.setTextColor(0xffffffff);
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
