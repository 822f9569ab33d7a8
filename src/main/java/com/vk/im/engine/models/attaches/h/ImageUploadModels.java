package com.vk.im.engine.models.attaches.h;

import com.vk.im.engine.models.ImageList;

/**
 * Holds image upload values; the constructor keeps dialogId as serverId, msgLocalId as fileSize,
 * attachId as images and photos as hash.
 */
public final class ImageUploadModels {
    private final int serverId;
    private final int fileSize;
    private final ImageList images;
    private final String hash;

    public ImageUploadModels(int dialogId, int msgLocalId, int authorId, ImageList attachId, String attachLocalId, String photos, long time) {
        this.serverId = dialogId;
        this.fileSize = msgLocalId;
        this.images = attachId;
        this.hash = photos;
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
