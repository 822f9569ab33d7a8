/*
 * Reports upload progress for one attachment as value out of max. The constructor takes value
 * before max, unlike the field order, so callers pass (id, value, max). Example toString:
 * OnAttachUploadProgressEvent{attachLocalId=3, value=40, max=100}.
 */
package com.vk.im.engine.events;

public class OnAttachUploadProgressEvent extends Event {
    public final int attachLocalId;
    public final int max;
    public final int value;

    public OnAttachUploadProgressEvent(int attachLocalId, int value, int max) {
        this.attachLocalId = attachLocalId;
        this.value = value;
        this.max = max;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnAttachUploadProgressEvent{attachLocalId=");
        sb.append(this.attachLocalId);
        sb.append(", value=");
        sb.append(this.value);
        sb.append(", max=");
        sb.append(this.max);
        sb.append('}');
        return sb.toString();
    }
}
