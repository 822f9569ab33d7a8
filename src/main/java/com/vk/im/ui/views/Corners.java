/*
 * Holds four mutable radii addressed by a bit mask. The constructor zeroes the masked corners,
 * setAll writes one radius to the masked corners, and update writes four radii to the unmasked
 * ones and returns the same object for chaining.
 */
package com.vk.im.ui.views;

import androidx.annotation.Nullable;

/**
 * The four corner radii of a picture in a grid of a message (top left, top right, bottom right,
 * bottom left). The corners are named by bits: 1 top left, 2 top right, 4 bottom right, 8 bottom
 * left.
 */
public final class Corners {
    private int topLeft;
    private int topRight;
    private int bottomRight;
    private int bottomLeft;

    /** The radii given; the corners whose bit is in [defaults] start at 0 instead. */
    public Corners(int topLeft, int topRight, int bottomRight, int bottomLeft, int defaults) {
        // Example: defaults 5 (1 | 4) sets top left and bottom right to 0 and keeps the other two
        // as given.
        this.topLeft = (defaults & 1) != 0 ? 0 : topLeft;
        this.topRight = (defaults & 2) != 0 ? 0 : topRight;
        this.bottomRight = (defaults & 4) != 0 ? 0 : bottomRight;
        this.bottomLeft = (defaults & 8) != 0 ? 0 : bottomLeft;
    }

    /** Sets the corners whose bit is in [which] to [radius]. */
    public void setAll(int radius, int which) {
        if ((which & 1) != 0) topLeft = radius;
        if ((which & 2) != 0) topRight = radius;
        if ((which & 4) != 0) bottomRight = radius;
        if ((which & 8) != 0) bottomLeft = radius;
    }

    /**
     * Sets the corners of [corners] to the radii given, but those whose bit is in [kept], which keep
     * their radius. [unused] is there for the callers' form; nothing is read from it.
     */
    public static Corners update(Corners corners, int topLeft, int topRight, int bottomRight, int bottomLeft, int kept, @Nullable Object unused) {
        // The mask works the other way from setAll's: a set bit here keeps the corner. Example:
        // kept 3 updates only the two bottom corners.
        if ((kept & 1) == 0) corners.topLeft = topLeft;
        if ((kept & 2) == 0) corners.topRight = topRight;
        if ((kept & 4) == 0) corners.bottomRight = bottomRight;
        if ((kept & 8) == 0) corners.bottomLeft = bottomLeft;
        return corners;
    }

    public int getTopLeft() {
        return topLeft;
    }

    public int getTopRight() {
        return topRight;
    }

    public int getBottomRight() {
        return bottomRight;
    }

    public int getBottomLeft() {
        return bottomLeft;
    }
}
