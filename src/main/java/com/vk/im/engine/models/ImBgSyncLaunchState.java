/*
 * Launch states of background sync: idle, launching or active.
 */
package com.vk.im.engine.models;

public enum ImBgSyncLaunchState {
    IDLE,
    LAUNCHING,
    ACTIVE
}
