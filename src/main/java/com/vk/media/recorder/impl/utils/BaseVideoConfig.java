/*
 * Video stream settings that configs share: bitrate, frame rate and key frame interval, plus a
 * stream listener and a codec profile level, which are both null unless set.
 */
package com.vk.media.recorder.impl.utils;

import android.media.MediaCodecInfo;

import com.vk.media.recorder.impl.Streamer;

/**
 * Defaults: 2000000 bps at 30 fps, with a key frame interval of 2.
 */
public class BaseVideoConfig {

    public int    bitrate       = 2000000;
    public float  frameRate     = 30;
    public int    keyFrameInterval = 2;
    public Streamer.StreamListener listener = null;

    public MediaCodecInfo.CodecProfileLevel profileLevel = null;

}
