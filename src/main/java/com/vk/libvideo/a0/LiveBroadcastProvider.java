/*
 * Contract for a live broadcast to an endpoint: start it with stream options, stop, pause or
 * resume it, and read its analytics.
 */
package com.vk.libvideo.a0;

import com.vk.dto.video.VideoStreamOptions;
import com.vk.media.recorder.StreamAnalytics;

public interface LiveBroadcastProvider {

    void startBroadcast(String endpoint, VideoStreamOptions options);

    void stopBroadcast();

    void pauseBroadcast();

    void resumeBroadcast();

    StreamAnalytics getAnalytics();
}
