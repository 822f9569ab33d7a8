/*
 * Contract with a single call that sends statistics.
 */
package com.vk.libvideo.a0;

public interface StatProvider {

    void sendStats();
}
