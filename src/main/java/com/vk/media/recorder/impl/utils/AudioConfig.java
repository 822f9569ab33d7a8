/*
 * Audio settings for a stream, mono at 44100 Hz by default, plus a helper that turns a sample
 * rate, channel count and profile into a bitrate snapped to a list of common values.
 */
package com.vk.media.recorder.impl.utils;

public class AudioConfig {

    public int profile    = 5;
    public int channels   = 1;
    public int sampleRate = 44100;
    /**
     * Uses profile 2 rather than the field's value of 5: 44100 * 16 * 1 / 15 = 47040, which rounds
     * to 48000.
     */
    public int bitrate    = computeBitrate(sampleRate, channels, 2);

    private static int profileToBits(int profile){
        // Any profile other than 2 or 5 divides by 16, which leaves sampleRate times channels as
        // the raw bitrate.
        switch (profile) {
            case 2:
                return 15;
            case 5:
                return 17;
            default:
                return 16;
        }
    }

    /**
     * Result is always one of the listed common rates. Very large inputs can overflow int before
     * the division.
     */
    public static int computeBitrate(int sampleRate, int channels, int profile){
        /*
         (sampleRate * bitsPerSample * channels / profileBits = bps(bits per seccond);

         There bps(bits per second) is not lineary value, so need to choose between list of common values;
        */
        int originalBitrate =  sampleRate * 16 * channels / profileToBits(profile);
        // Example with profile 5: 44100 * 16 * 1 / 17 = 41505, whose nearest listed rate is 40000.
        return nearestBitrate(originalBitrate);

    }

    /**
     * Values outside the list become its first or last entry. On a tie the higher rate wins,
     * because the comparison is <=.
     */
    private static int nearestBitrate(int originalBitrate) {
        int[] availableBitrates =  new int[]{
                8000, 16000, 18000, 20000, 24000, 32000, 40000, 48000, 56000, 64000,
                80000, 96000, 112000, 128000, 160000, 192000, 256000, 320000
        };

        int nearest_index = 0;
        // Every entry is compared with the best one so far. Example: 100000 is 4000 from 96000 and
        // 12000 from 112000, so 96000 is kept.
        for (int i = 1; i < availableBitrates.length; ++i){
            if ( Math.abs(availableBitrates[i] - originalBitrate) <= Math.abs(availableBitrates[nearest_index] - originalBitrate) ){
                nearest_index = i;
            }
        }
        return availableBitrates[nearest_index];
    }

}
