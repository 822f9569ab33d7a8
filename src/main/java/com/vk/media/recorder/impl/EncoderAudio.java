/*
 * Wraps an AAC MediaCodec encoder together with the MediaFormat it is to be configured with. That
 * format is rebuilt from the sample rate and channel count whenever either one changes. If
 * creating the codec throws, the codec is left null but the format is still built, so callers must
 * check the codec. The capability queries return fallbacks when the capabilities are unknown.
 */
package com.vk.media.recorder.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Stand-in (the live streamer's AAC encoder; see README "Stand-ins"): a MediaCodec encoder with the
 * format the builder sets, as far as the platform (Robolectric's shadow) gives one.
 */
class EncoderAudio extends EncoderBase {
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;

    private int sampleRate = 44100;
    private int channels = 1;

    static EncoderAudio create() {
        EncoderAudio encoder = new EncoderAudio();
        try {
            encoder.codec = MediaCodec.createEncoderByType(MIME);
            encoder.capabilities = encoder.codec.getCodecInfo().getCapabilitiesForType(MIME);
        } catch (Exception e) {
            encoder.codec = null;
        }
        encoder.updateFormat();
        return encoder;
    }

    private void updateFormat() {
        // The format is recreated from scratch, so an earlier bitrate is carried over by hand. The
        // PCM encoding is not carried over, so setAudioFormat has to follow any setSampleRate or
        // setChannels call.
        int bitrate = format != null && format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
        format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        if (bitrate > 0) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        }
    }

    /** The rates the codec takes; null when it names none. */
    int[] getSupportedSampleRates() {
        MediaCodecInfo.AudioCapabilities audio = capabilities != null ? capabilities.getAudioCapabilities() : null;
        return audio != null ? audio.getSupportedSampleRates() : null;
    }

    int getMaxChannels() {
        MediaCodecInfo.AudioCapabilities audio = capabilities != null ? capabilities.getAudioCapabilities() : null;
        // 2 is returned when capabilities are unknown, which includes a codec that could not be
        // created.
        return audio != null ? audio.getMaxInputChannelCount() : 2;
    }

    void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        updateFormat();
    }

    void setChannels(int channels) {
        this.channels = channels;
        updateFormat();
    }

    void setAudioFormat(int pcmEncoding) {
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, pcmEncoding);
    }

    void setBitrate(int bitrate) {
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
    }
}
