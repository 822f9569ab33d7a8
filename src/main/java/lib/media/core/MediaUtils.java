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
}
