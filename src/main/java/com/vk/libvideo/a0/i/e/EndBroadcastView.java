/*
 * Builds the broadcaster's end screen in code: a column of title, viewer count, and open, publish,
 * settings and delete links, with each tap sent to the EndBroadcastPresenterContract. The
 * presenter drives the view back through the setters, filling the publish and settings texts and
 * switching each link on or off. The settings panel is created on demand over the whole screen and
 * is the only state the view keeps. handleBackPressed removes the panel and calls the presenter,
 * so the host must route back presses here for the panel to close.
 */
package com.vk.libvideo.a0.i.e;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.dto.user.UserProfile;
import com.vk.libvideo.R;

import java.util.Set;

/**
 * The broadcaster's screen after his live ended: how many watched it, and (with enough views) open
 * the recording, publish it, delete it, and the publishing settings, which open over the screen.
 */
public class EndBroadcastView extends FrameLayout implements EndBroadcastContract {
    private final TextView viewers;
    private final TextView open;
    private final TextView publish;
    private final TextView delete;
    private final TextView settings;
    /**
     * Non-null exactly while the settings panel is open; both showSettings and handleBackPressed
     * depend on this.
     */
    private PublishSettingsView settingsView;
    private EndBroadcastPresenterContract presenter;

    public EndBroadcastView(Context context) {
        super(context);
        setId(R.id.live_end_broadcast);
        setBackgroundColor(0xff000000);
        setClickable(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Screen.dp(16f);
        column.setPadding(pad, Screen.dp(56f), pad, pad);
        column.addView(text(context, R.string.live_end_broadcast_title, 20f, 0));
        // Empty at first; showViewers writes the count in.
        viewers = text(context, 0, 16f, R.id.live_end_broadcast_viewers);
        column.addView(viewers);
        open = text(context, R.string.live_end_broadcast_open, 16f, R.id.live_end_broadcast_open);
        // The click handlers use presenter without a null check, so setPresenter must come before
        // the view can be tapped.
        open.setOnClickListener(v -> presenter.openVideo());
        column.addView(open);
        // No text from resources: setPublishButtonText supplies this label, and the settings link
        // below gets its text from setPublishSettings.
        publish = text(context, 0, 16f, R.id.live_end_broadcast_publish);
        publish.setOnClickListener(v -> presenter.publish(true));
        column.addView(publish);
        settings = text(context, 0, 14f, R.id.live_end_broadcast_settings);
        settings.setOnClickListener(v -> showSettings());
        column.addView(settings);
        delete = text(context, R.string.live_end_broadcast_delete, 16f, R.id.live_end_broadcast_delete);
        delete.setOnClickListener(v -> presenter.deleteVideo());
        column.addView(delete);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static TextView text(Context context, int res, float size, int id) {
        TextView view = new TextView(context);
        // Zero means no text or no id, so labels filled in later and the untagged title can share
        // this helper.
        if (res != 0) view.setText(res);
        if (id != 0) view.setId(id);
        view.setTextColor(0xffffffff);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        int pad = Screen.dp(12f);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** The settings open over the screen; the story row only where the presenter may publish stories. */
    private void showSettings() {
        // Repeated taps while the panel is open add nothing, so at most one panel is ever stacked
        // on the screen.
        if (settingsView == null) {
            settingsView = new PublishSettingsView(getContext());
            settingsView.setBackgroundColor(0xff000000);
            // canPublish is read once, when the panel is built; a later change in the presenter
            // does not reach a panel that is already open.
            settingsView.setCanPostStory(presenter.canPublish());
            addView(settingsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Back closes the settings (the presenter then shows the new choice); else it is not taken here. */
    public boolean handleBackPressed() {
        // With no panel open, false leaves the press to the caller.
        if (settingsView == null) return false;
        removeView(settingsView);
        settingsView = null;
        // The panel is removed and the field cleared before the presenter runs, so the view
        // already counts as closed and a new settings tap builds a fresh panel.
        presenter.updatePublishSettings();
        return true;
    }

    @Override
    public void setPublishButtonText(String text) {
        publish.setText(text);
    }

    @Override
    public void setPublishButtonVisibility(boolean visible) {
        publish.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOpenButtonVisibility(boolean visible) {
        open.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPublishSettings(String text) {
        settings.setText(text);
    }

    @Override
    public void showViewers(int totalCount, Set<UserProfile> viewers) {
        // totalCount chooses the plural form and also fills the placeholder, so 1 picks the
        // singular string and 5 the plural one; the viewers set is not used.
        this.viewers.setText(getResources().getQuantityString(R.plurals.live_end_broadcast_viewers, totalCount, totalCount));
    }

    @Override
    public void setDeleteButtonVisibility(boolean visible) {
        delete.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPublishSettingsVisibility(boolean visible) {
        settings.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPresenter(EndBroadcastPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public EndBroadcastPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public void clearContent() {
        // Stops the presenter when one is set; otherwise does nothing.
        if (presenter != null) presenter.stop();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }
}
