package com.vk.im.engine.models.attaches.h;

/**
 * Holds the values kept from an audio upload; the constructor stores only serverId, fileSize,
 * artistName as fileName, trackName as hash and statLat as url.
 */
public final class AudioUploadModels {
    private final int serverId;
    private final int fileSize;
    private final String fileName;
    private final String hash;
    private final String url;

    public AudioUploadModels(int serverId, int durationMs, int fileSize, final byte[] stat3Key, String artistName, String trackName, String statLat) {
        this.serverId = serverId;
        this.fileSize = fileSize;
        this.fileName = artistName;
        this.hash = trackName;
        this.url = statLat;
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getFileSize() {
        return this.fileSize;
    }

    public final int getServerId() {
        return this.serverId;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getHash() {
        return this.hash;
    }
}
