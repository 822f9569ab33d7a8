/*
 * Holds a voice message returned from an upload in final fields that the constructor sets once.
 * Plain getters read the values back, and nothing in the class changes them afterwards.
 */
package com.vk.im.engine.models.attaches.h;

/**
 * A voice message as docs.save gives it back: id, owner, duration, waveform, links and access key.
 */
public final class AudioUploadModels {
    private final int id;
    private final int ownerId;
    private final int duration;
    private final byte[] waveform;
    private final String linkMp3;
    private final String linkOgg;
    private final String accessKey;

    public AudioUploadModels(int id, int ownerId, int duration, final byte[] waveform, String linkMp3, String linkOgg, String accessKey) {
        this.id = id;
        this.ownerId = ownerId;
        this.duration = duration;
        // The waveform array is stored as the same reference the caller passed in and is returned
        // as that reference. The caller and every getter user therefore share one array, and edits
        // from any of them are visible to all.
        this.waveform = waveform;
        this.linkMp3 = linkMp3;
        this.linkOgg = linkOgg;
        this.accessKey = accessKey;
    }

    public final int getId() {
        return this.id;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final byte[] getWaveform() {
        return this.waveform;
    }

    public final String getLinkMp3() {
        return this.linkMp3;
    }

    public final String getLinkOgg() {
        return this.linkOgg;
    }

    public final String getAccessKey() {
        return this.accessKey;
    }
}
