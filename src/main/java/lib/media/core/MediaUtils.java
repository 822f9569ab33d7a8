/*
 * Groups small value types for frame and recording sizes, plus one codec query. Size is a mutable
 * width and height. FrameConfig is an immutable one, and Config and RenderConfig only give it a
 * role. RecordingProfile carries a recording's dimensions, rates and bitrates. RecorderConfig
 * pairs that profile with an orientation hint and derives the encoder's FrameConfig from it.
 * maxVideoBitrate asks the device's codec list for the highest H.264 encoder bitrate.
 */
package lib.media.core;

/** Value types the media code shares (sizes of views, frames and textures). */
public class MediaUtils {

    /** A width and a height in pixels; empty while either is zero. */
    public static class Size {
        private int width;
        private int height;

        /**
         * Leaves both sides at zero, so a size made this way is empty.
         */
        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Return the same fields as getWidth and getHeight; both accessor styles read one value.
         */
        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Copies the two values, not the reference, so later changes to size do not reach this
         * one; a null size throws.
         */
        public void set(Size size) {
            this.width = size.width;
            this.height = size.height;
        }

        /**
         * One side at zero is enough, e.g. 1920x0 is empty; negative sides do not count as empty.
         */
        public boolean isEmpty() {
            return width == 0 || height == 0;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /**
     * The highest bitrate (bits per second) the device's H.264 encoders take; 8 Mbit/s when none
     * says.
     */
    public static int maxVideoBitrate() {
        // Starts at zero so that any encoder reporting a positive upper bound replaces the default
        // below.
        int max = 0;
        for (android.media.MediaCodecInfo info : new android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                // The MIME type is compared ignoring case; an encoder listing the type more than
                // once is queried for each match.
                if ("video/avc".equalsIgnoreCase(type)) {
                    // Keeps the largest upper bound across encoders, e.g. encoders topping out at
                    // 20 and 40 Mbit/s give 40000000.
                    max = Math.max(max, info.getCapabilitiesForType(type).getVideoCapabilities().getBitrateRange().getUpper());
                }
            }
        }
        // Zero here means no H.264 encoder was found or none reported a positive bound.
        return max > 0 ? max : 8_000_000;
    }

    /** A camera frame's size and whether it is the preview's or a recording's. */
    public static class FrameConfig {
        private final int width;
        private final int height;

        /**
         * A 0x0 config; Frame.matches accepts it only for a 0x0 frame or an any-format frame.
         */
        public FrameConfig() {
            this(0, 0);
        }

        public FrameConfig(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    /** The preview's size as the camera gives it (landscape). */
    public static class Config extends FrameConfig {
        /**
         * Adds no state; only the type marks the role.
         */
        public Config(int width, int height) {
            super(width, height);
        }
    }

    /** The size the mask processor works at. */
    public static class RenderConfig extends FrameConfig {
        public RenderConfig(int width, int height) {
            super(width, height);
        }
    }

    /** A recording's frame size, rates and bitrates. */
    public static class RecordingProfile {
        /**
         * All values are stored as given, with no checks on their ranges.
         */
        private final int width;
        private final int height;
        private final int frameRate;
        private final int videoBitrate;
        private final int audioBitrate;
        private final int audioSampleRate;

        public RecordingProfile(int width, int height, int frameRate, int videoBitrate, int audioBitrate, int audioSampleRate) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.videoBitrate = videoBitrate;
            this.audioBitrate = audioBitrate;
            this.audioSampleRate = audioSampleRate;
        }

        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getFrameRate() { return frameRate; }
        public int getVideoBitrate() { return videoBitrate; }
        public int getAudioBitrate() { return audioBitrate; }
        public int getAudioSampleRate() { return audioSampleRate; }
    }

    /** A recorder's profile and the rotation its file is marked with. */
    public static class RecorderConfig {
        private final RecordingProfile profile;
        private final int orientationHint;

        public RecorderConfig(RecordingProfile profile, int orientationHint) {
            this.profile = profile;
            this.orientationHint = orientationHint;
        }

        public RecordingProfile getProfile() {
            return profile;
        }

        public int getOrientationHint() {
            return orientationHint;
        }

        /** The frames' size as the encoder takes them. */
        public FrameConfig format() {
            // Builds a new object on every call. FrameConfig has no equals, so compare width() and
            // height() rather than the objects.
            return new FrameConfig(profile.getWidth(), profile.getHeight());
        }
    }
}
