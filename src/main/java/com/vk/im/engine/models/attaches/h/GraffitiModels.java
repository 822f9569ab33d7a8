/*
 * Holds a saved graffiti in final fields that the constructor sets and the getters return. The
 * image list is kept as the reference passed in, not a copy. Its contents are therefore whatever
 * the caller's list holds at the time it is read.
 */
package com.vk.im.engine.models.attaches.h;

import com.vk.im.engine.models.Image;

import java.util.List;

/**
 * A graffiti as docs.save gives it back: its id, owner, image and access key.
 */
public final class GraffitiModels {
    private final int id;
    private final int ownerId;
    private final List<Image> images;
    private final String accessKey;

    public GraffitiModels(int id, int ownerId, List<Image> images, String accessKey) {
        this.id = id;
        this.ownerId = ownerId;
        this.images = images;
        this.accessKey = accessKey;
    }

    public final String getAccessKey() {
        return this.accessKey;
    }

    public final int getId() {
        return this.id;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }

    public final List<Image> getImages() {
        return this.images;
    }
}
