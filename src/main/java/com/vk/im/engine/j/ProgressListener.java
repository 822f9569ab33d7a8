/*
 * Callback that receives progress as a current value out of max.
 */
package com.vk.im.engine.j;

public interface ProgressListener {

    void onProgress(int value, int max);
}
