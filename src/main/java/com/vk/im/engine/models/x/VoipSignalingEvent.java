/*
 * Wraps a JSON payload as a calls long-poll event, exposing it through a getter and printing it in
 * toString.
 */
package com.vk.im.engine.models.x;

import org.json.JSONObject;

public final class VoipSignalingEvent implements CallsLpEvent {
    private final JSONObject payload;

    public VoipSignalingEvent(JSONObject payload) {
        this.payload = payload;
    }

    public final JSONObject getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "VoipSignalingEvent(payload=" + this.payload + ')';
    }
}
