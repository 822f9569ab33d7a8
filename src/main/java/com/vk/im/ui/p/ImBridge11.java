package com.vk.im.ui.p;

/**
 * One of the bridges that the root bridge (ImBridge8) hands out; no screen calls on it.
 */
public interface ImBridge11 {
}
