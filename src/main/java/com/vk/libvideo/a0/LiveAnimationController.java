/*
 * Contract for anything whose animation can be started and stopped.
 */
package com.vk.libvideo.a0;

public interface LiveAnimationController {

    void startAnimation();

    void stopAnimation();
}
