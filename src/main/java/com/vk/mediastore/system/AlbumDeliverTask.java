/*
 * Finishes an album load by storing the unfiltered list in the controller cache that matches the
 * load type, then passing the age-filtered list to the caller's callback.
 */
package com.vk.mediastore.system;

import java.util.ArrayList;

class AlbumDeliverTask implements Runnable {
    final ArrayList albums;
    final ArrayList filtered;
    final AlbumLoadTask loadTask;

    AlbumDeliverTask(AlbumLoadTask loadTask, ArrayList albums, ArrayList filtered) {
        this.loadTask = loadTask;
        this.albums = albums;
        this.filtered = filtered;
    }

    @Override
    public void run() {
        // The cache is written before the callback runs, so the callback can already read the new
        // list through getAlbums. A type other than 111, 222 or 333 leaves every cache untouched
        // but still calls back.
        int i = this.loadTask.type;
        if (i == 111) {
            this.loadTask.controller.allAlbums = this.albums;
        } else if (i == 222) {
            this.loadTask.controller.imageAlbums = this.albums;
        } else if (i == 333) {
            this.loadTask.controller.videoAlbums = this.albums;
        }
        this.loadTask.callback.onAlbumsLoaded(this.filtered);
    }
}
