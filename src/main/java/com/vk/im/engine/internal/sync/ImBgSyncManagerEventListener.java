/*
 * Callback with one method, onEvent, that takes and returns nothing.
 */
package com.vk.im.engine.internal.sync;

public interface ImBgSyncManagerEventListener {
    void onEvent();
}
