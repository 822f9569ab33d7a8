/*
 * View side of the countdown, whose countdown() drives the pre-live animation.
 */
package com.vk.libvideo.a0.i.b;

import com.vk.libvideo.live.base.BaseView;

import io.reactivex.Observable;

public interface CounterViewContract extends BaseView<CounterContract> {
    Observable<Long> countdown();
}
