/*
 * Holds the result of an image upload in final fields that are filled once in the constructor and
 * exposed through getters.
 */
package com.vk.im.engine.models.attaches.h;

import com.vk.im.engine.models.ImageList;

/**
 * Holds image upload values; the constructor keeps serverId, fileSize, images and hash.
 */
public final class ImageUploadModels {
    private final int serverId;
    private final int fileSize;
    private final ImageList images;
    private final String hash;

    public ImageUploadModels(int serverId, int fileSize, int authorId, ImageList images, String attachLocalId, String hash, long time) {
        this.serverId = serverId;
        this.fileSize = fileSize;
        // The ImageList is stored by reference. Later changes made through the caller's handle are
        // seen by getImages.
        this.images = images;
        this.hash = hash;
    }

    public final String getHash() {
        return this.hash;
    }

    public final int getFileSize() {
        return this.fileSize;
    }

    public final int getServerId() {
        return this.serverId;
    }

    public final ImageList getImages() {
        return this.images;
    }
}
