/*
 * Same presenter contract, redeclaring stop and destroy from the base.
 */
package com.vk.libvideo.a0.i.f;

public interface FlyPresenterContract extends FlyContract {
    @Override
    void stop();

    @Override
    void destroy();
}
