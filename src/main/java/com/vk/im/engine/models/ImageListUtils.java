/*
 * Picks the largest or smallest Image from an iterable by comparing getArea values, in one pass
 * that tracks the best image and its area. A null or empty input gives null.
 */
package com.vk.im.engine.models;

import androidx.annotation.Nullable;

import java.util.Iterator;

public final class ImageListUtils {
    @Nullable
    public static final Image max(@Nullable Iterable<Image> receiver$0) {
        Image max;
        // A null iterable is treated like an empty one and yields null.
        if (receiver$0 != null) {
            Iterator iterator = receiver$0.iterator();
            if (!iterator.hasNext()) {
                max = null;
            } else {
                max = (Image) iterator.next();
                // A single-element input is returned without calling getArea; otherwise each later
                // image is compared against the running best area.
                if (iterator.hasNext()) {
                    int maxArea = max.getArea();
                    // The loop tests hasNext at its end because the check before it already proved
                    // another element exists.
                    while (true) {
                        Object element$iv = iterator.next();
                        int area$iv = ((Image) element$iv).getArea();
                        // Strict less-than keeps the earliest image on ties: areas 100, 300, 300
                        // return the first image with area 300.
                        if (maxArea < area$iv) {
                            max = (Image) element$iv;
                            maxArea = area$iv;
                        }
                        if (!iterator.hasNext()) {
                            break;
                        }
                    }
                }
            }
        } else {
            max = null;
        }
        return max;
    }

    @Nullable
    public static final Image min(@Nullable Iterable<Image> receiver$0) {
        Image min;
        if (receiver$0 != null) {
            Iterator iterator = receiver$0.iterator();
            if (!iterator.hasNext()) {
                min = null;
            } else {
                min = (Image) iterator.next();
                if (iterator.hasNext()) {
                    int minArea = min.getArea();
                    while (true) {
                        Object element$iv = iterator.next();
                        int area$iv = ((Image) element$iv).getArea();
                        // Strict greater-than keeps the earliest of equal smallest areas: areas
                        // 50, 20, 20 return the first image with area 20.
                        if (minArea > area$iv) {
                            min = (Image) element$iv;
                            minArea = area$iv;
                        }
                        if (!iterator.hasNext()) {
                            break;
                        }
                    }
                }
            }
        } else {
            min = null;
        }
        return min;
    }
}
