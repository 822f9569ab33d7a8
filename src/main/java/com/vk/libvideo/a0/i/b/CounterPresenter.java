/*
 * Presenter behind the countdown's cancel button: it keeps the provider given to attachProvider
 * and asks it to stop the broadcast when cancel is called.
 */
package com.vk.libvideo.a0.i.b;

import com.vk.libvideo.a0.LiveBroadcastProvider;

public class CounterPresenter implements CounterContract {

    private LiveBroadcastProvider provider;

    public CounterPresenter(CounterViewContract view) {

    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {

    }

    /**
     * Dropping the provider here makes a later cancel do nothing until attachProvider is called
     * again.
     */
    @Override
    public void stop() {
        provider = null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachProvider(LiveBroadcastProvider provider) {
        this.provider = provider;
    }

    @Override
    public void cancel() {
        if (provider != null) {
            provider.stopBroadcast();
        }
    }
}
