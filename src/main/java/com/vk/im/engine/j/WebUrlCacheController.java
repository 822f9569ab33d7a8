/*
 * A RecyclerView scroll listener that takes a per-position URL provider and can be attached to or
 * detached from a RecyclerView.
 */
package com.vk.im.engine.j;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class WebUrlCacheController extends RecyclerView.OnScrollListener {

    public void setUrlProvider(@NonNull WebUrlCacheController.UrlProvider urlProvider) {

    }

    public void attachView(@NonNull RecyclerView recyclerView) {

    }

    public void detachView(@NonNull RecyclerView recyclerView) {

    }

    /**
     * Maps an adapter position to a URL; the result may be null for a position.
     */
    public interface UrlProvider {
        @Nullable
        String getUrl(int position);
    }
}
