package com.vk.dto.live;

/** Posted on the live screens' event bus (EventBusController); it carries nothing. */
public class HideKeyboardEvent {
    public static HideKeyboardEvent create() {
        return new HideKeyboardEvent();
    }
}
