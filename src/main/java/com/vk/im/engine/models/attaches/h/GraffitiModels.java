package com.vk.im.engine.models.attaches.h;

import com.vk.im.engine.models.Image;

import java.util.List;

/**
 * Holds graffiti upload values; the constructor keeps localId as graffitiId and id as url.
 */
public final class GraffitiModels {
    private final int graffitiId;
    private final List<Image> images;
    private final String url;

    public GraffitiModels(int localId, int fileSize, List<Image> images, String id) {
        this.graffitiId = localId;
        this.images = images;
        this.url = id;
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getGraffitiId() {
        return this.graffitiId;
    }

    public final List<Image> getImages() {
        return this.images;
    }
}
