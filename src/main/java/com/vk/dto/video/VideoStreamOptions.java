package com.vk.dto.video;

/**
 * The settings a broadcaster's stream starts with (LiveBroadcastProvider.startBroadcast); the
 * broadcasting side is not in this build, so none are read here.
 */
public class VideoStreamOptions {
}
