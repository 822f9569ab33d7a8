/*
 * Two states for whether an ad is available: ready or none.
 */
package com.vk.libvideo.ad;

public enum AdState {
    READY, NO_AD
}
