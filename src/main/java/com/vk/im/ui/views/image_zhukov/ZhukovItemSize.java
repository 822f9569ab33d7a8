/*
 * A mutable width and height pair with value equality, filled in place by callers such as
 * getItemSize.
 */
package com.vk.im.ui.views.image_zhukov;

/** The size of one item of a ZhukovLayout: the natural size of its picture, or the laid-out size. */
public class ZhukovItemSize {
    public int width;
    public int height;

    public ZhukovItemSize() {
    }

    public ZhukovItemSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ZhukovItemSize)) return false;
        ZhukovItemSize that = (ZhukovItemSize) obj;
        return width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        // Equal sizes always hash alike: 2 by 3 gives 31 * 2 + 3 = 65.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "ZhukovItemSize{" + width + "x" + height + '}';
    }
}
