/*
 * Holds one encoded audio or video frame as a payload array sized at creation, with its
 * timestamps, codec flags, optional extra data and render time.
 */
package com.vk.media.recorder.impl;

import android.media.MediaCodec;

public class BufferItem {

    private long timestamp;
    private long endTimestamp;
    private FrameType type;
    private byte[] payload;
    private int flags;
    private byte[] extraData;
    private long renderTime;

    private BufferItem(long inTimestamp, FrameType inType, int inLength) {
        timestamp = inTimestamp;
        type = inType;
        // -1 marks the end timestamp as not set.
        endTimestamp = -1;
        payload = new byte[inLength];
    }

    static BufferItem createAudio(long timestamp, int length) {
        return new BufferItem(timestamp, FrameType.AUDIO, length);
    }

    static BufferItem createVideo(long timestamp, int length) {
        return new BufferItem(timestamp, FrameType.VIDEO, length);
    }

    void setFlags(int flags) {
        this.flags = flags;
    }

    public void setEndTimestamp(long ts) {
        endTimestamp = ts;
    }

    void setExtraData(byte[] extra) {
        extraData = extra;
    }

    public byte[] getPayload() {
        return payload;
    }

    int getFlags() {
        return flags;
    }

    void setRenderTime(long render) {
        renderTime = render;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public FrameType getType() {
        return type;
    }

    byte[] getExtraData() {
        return extraData;
    }

    public long getRenderTime() {
        return renderTime;
    }

    public boolean isKeyFrame() {
        if (FrameType.VIDEO == type) {
            // || binds looser than &&, so a frame is key if the codec flag is set or, failing
            // that, bits 5 to 6 of the first payload byte are non-zero and its low five bits equal
            // 5; for example 0x65 gives 3 and 5, so it counts as key.
            return (flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ||(payload[0] >> 5 & 3) != 0 && (payload[0] & 0x1F) == 5;
        }
        // Key-frame status is defined only for video, so audio frames throw.
        throw new IllegalArgumentException("not applicable to audio frame");
    }
    public enum FrameType {VIDEO, AUDIO}
}
