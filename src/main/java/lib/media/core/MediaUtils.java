package lib.media.core;

/** Value types the media code shares (sizes of views, frames and textures). */
public class MediaUtils {

    /** A width and a height in pixels; empty while either is zero. */
    public static class Size {
        private int width;
        private int height;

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

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void set(Size size) {
            this.width = size.width;
            this.height = size.height;
        }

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
        int max = 0;
        for (android.media.MediaCodecInfo info : new android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    max = Math.max(max, info.getCapabilitiesForType(type).getVideoCapabilities().getBitrateRange().getUpper());
                }
            }
        }
        return max > 0 ? max : 8_000_000;
    }
}
