/*
 * Presenter interface for a live broadcast: start, retry, pause, resume and stop a stream, query
 * whether it is live or prepared, and update a counter.
 */
package com.vk.libvideo.live.views.broadcast;

import android.location.Location;

import com.vk.libvideo.live.base.BasePresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface BroadcastContract extends BasePresenter {

    boolean isLive();

    boolean isPrepared();

    /**
     * onPrepared is a Kotlin Function1 taking an Integer, so Java callers must return
     * Unit.INSTANCE from it.
     */
    void startBroadcast(String title, int urlId, Location location, boolean isFront, Function1<Integer, Unit> onPrepared);

    void retry();

    void updateCounter(int left, int total);

    void close();

    void stopLive();

    void pauseLive();

    void resumeLive();
}
