/*
 * Holds a list of image sizes and picks one by width. It is built from the server's JSON array of
 * size objects, from a list given directly, or from a Serializer stream: serializeTo writes the
 * list and CREATOR reads it back.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An image in the sizes the server has it in. */
public class Image extends Serializer.StreamParcelableAdapter {
    private final List<ImageSize> imageSizes;

    public Image(List<ImageSize> imageSizes) {
        this.imageSizes = imageSizes;
    }

    /** Reads the sizes from a JSON array of {url, width, height, type}; ref names the screen that asked. */
    public Image(JSONArray json, String ref) {
        // Starts from an empty list that the loop fills; the ref argument is not read.
        this(new ArrayList<>());
        for (int i = 0; i < json.length(); i++) {
            JSONObject size = json.optJSONObject(i);
            // Entries of the array that are not objects are skipped.
            if (size != null) imageSizes.add(new ImageSize(size));
        }
    }

    public List<ImageSize> getImageSizes() {
        return imageSizes;
    }

    /** The smallest size at least width pixels wide, else the widest one; null when there is none. */
    /** The sizes, as the feed's image views take them. */
    public List<ImageSize> getImages() {
        return getImageSizes();
    }

    /** An image with no sizes. */
    public static final Image EMPTY = new Image(new java.util.ArrayList<ImageSize>());

    /**
     * True for EMPTY, and for any image whose JSON array held no objects.
     */
    public boolean isEmpty() {
        return imageSizes.isEmpty();
    }

    /**
     * Finds in one pass both the narrowest size that reaches width and the widest size overall:
     * with widths 130, 604 and 807, width 500 gives 604 and width 1000 gives 807; no sizes gives
     * null.
     */
    public ImageSize getImageByWidth(int width) {
        ImageSize best = null;
        ImageSize widest = null;
        for (ImageSize size : imageSizes) {
            if (size.getWidth() >= width && (best == null || size.getWidth() < best.getWidth())) best = size;
            if (widest == null || size.getWidth() > widest.getWidth()) widest = size;
        }
        return best != null ? best : widest;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeStreamParcelableList(imageSizes);
    }

    public static final Serializer.Creator<Image> CREATOR = new Serializer.Creator<Image>() {
        @Override
        public Image createFromSerializer(Serializer s) {
            // A null list read back becomes an empty one, so imageSizes is not null.
            List<ImageSize> sizes = s.readStreamParcelableList(ImageSize.class.getClassLoader());
            return new Image(sizes != null ? sizes : new ArrayList<>());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
