/*
 * Debounces typing in the host's search field and leaves the actual search and clearing to
 * subclasses. The watcher is attached only between onResume and onPause, and it posts
 * performSearch to the main-thread handler; subclasses read the trimmed text through getQuery.
 */
package com.vk.music.attach.a;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

public abstract class SearchController extends AttachMusicController {

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            performSearch();
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {

            // Each edit cancels the pending search, so the 400 ms wait restarts on every
            // keystroke.
            handler.removeCallbacks(searchTask);

            // Debounce: search only after typing has paused for a moment
            if (TextUtils.isGraphic(s)) {
                handler.postDelayed(searchTask, 400L);
            } else {

                // Text that is empty or only whitespace has no graphic character, so it counts as
                // cleared.
                onQueryCleared();
            }


        }
    };

    @Override
    protected void onViewDestroyed() {
        super.onViewDestroyed();
        // Drops any queued search so it cannot run after the view is gone.
        handler.removeCallbacks(searchTask);
    }

    @NonNull
    protected final String getQuery() {
        // Trimmed, so "  rock " yields "rock".
        return getAttachHost().getSearchField().getText().toString().trim();
    }

    protected abstract void performSearch();

    protected abstract void onQueryCleared();

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the add in onResume so the same watcher is never registered twice.
        getAttachHost().getSearchField().removeTextChangedListener(textWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        getAttachHost().getSearchField().addTextChangedListener(textWatcher);
    }
}
