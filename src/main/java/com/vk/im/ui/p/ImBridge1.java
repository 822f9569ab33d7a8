package com.vk.im.ui.p;

/**
 * One of the bridges that the root bridge (ImRootBridge) hands out; no screen calls on it.
 */
public interface ImBridge1 {
}
