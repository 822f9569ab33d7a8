/*
 * View that displays each bitmap its presenter loads.
 */
package com.vk.libvideo.a0.i.f;

import android.graphics.Bitmap;

import com.vk.libvideo.live.base.BaseView;

public interface FlyView extends BaseView<FlyPresenterContract> {
    void showBitmap(Bitmap bitmap);
}
