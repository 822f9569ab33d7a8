/*
 * Background half of an album load. It queries the media store for the requested type and limit,
 * filters the result by age on the same thread, and posts an AlbumDeliverTask carrying both lists
 * through ThreadUtils.post.
 */
package com.vk.mediastore.system;

import com.vk.core.util.ThreadUtils;

import java.util.ArrayList;

class AlbumLoadTask implements Runnable {
    final String allTitle;
    final MediaStoreController.AlbumsCallback callback;
    final MediaStoreController controller;
    /**
     * A maxAge of 0 or less means no age filter, and a limit of -1 means no cap on entries.
     */
    final long maxAge;
    final int limit;
    final int type;

    AlbumLoadTask(MediaStoreController controller, int type, String allTitle, int limit, long maxAge, MediaStoreController.AlbumsCallback callback) {
        this.controller = controller;
        this.type = type;
        this.allTitle = allTitle;
        this.limit = limit;
        this.maxAge = maxAge;
        this.callback = callback;
    }

    @Override
    public void run() {
        // albums stays unfiltered for the cache. When maxAge is 0 or less, filterByAge returns
        // that same list, so both arguments are one instance.
        ArrayList<AlbumEntry> albums = MediaStoreController.queryAlbums(this.type, this.allTitle, this.limit);
        ThreadUtils.post(new AlbumDeliverTask(this, albums, MediaStoreController.filterByAge(albums, this.maxAge)));
    }
}
