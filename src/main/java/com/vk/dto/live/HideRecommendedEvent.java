package com.vk.dto.live;

/** Posted on the live screens' event bus (EventBusController): the recommended lives' list closes. */
public class HideRecommendedEvent {
    public static HideRecommendedEvent create() {
        return new HideRecommendedEvent();
    }
}
