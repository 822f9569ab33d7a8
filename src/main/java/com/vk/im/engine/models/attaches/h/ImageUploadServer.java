/*
 * Wraps an UploadServer for image uploads. The constructor stores the given server, and getServer
 * returns that same object.
 */
package com.vk.im.engine.models.attaches.h;

import com.vk.im.engine.models.upload.UploadServer;

public final class ImageUploadServer {
    private final UploadServer server;

    public ImageUploadServer(final UploadServer server, final int restOfImages, int statAlbumId) {
        this.server = server;
    }

    public final UploadServer getServer() {
        return this.server;
    }
}
