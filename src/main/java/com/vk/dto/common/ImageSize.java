/*
 * An immutable record of one rendition of an image, read from a JSON object or from a Serializer
 * stream. serializeTo writes url, width, height and type in that order, and CREATOR reads them
 * back in the same order, so the two must change together.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/** One size of an image: its address, width and height in pixels, and the size letter (type). */
public class ImageSize extends Serializer.StreamParcelableAdapter {
    /** The size types of a photo's proportional copies (the square and cropped ones, o p q r, left out). */
    public static final java.util.List<String> SIZES = java.util.Arrays.asList("s", "m", "x", "y", "z", "w");

    private final String url;
    private final int width;
    private final int height;
    private final String type;

    public ImageSize(String url, int width, int height, String type) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    /** A picture of no size letter (a local one). */
    public ImageSize(String url, int width, int height) {
        // Uses an empty type rather than null.
        this(url, width, height, "");
    }

    public ImageSize(JSONObject json) {
        // The address is taken from url, else from src, else it is empty; a missing width or
        // height gives 0, and a missing type gives an empty string.
        this(json.optString("url", json.optString("src")), json.optInt("width"), json.optInt("height"), json.optString("type"));
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(url);
        s.writeInt(width);
        s.writeInt(height);
        s.writeString(type);
    }

    public static final Serializer.Creator<ImageSize> CREATOR = new Serializer.Creator<ImageSize>() {
        @Override
        public ImageSize createFromSerializer(Serializer s) {
            // Java evaluates the arguments left to right, which matches the write order in
            // serializeTo.
            return new ImageSize(s.readString(), s.readInt(), s.readInt(), s.readString());
        }

        @Override
        public ImageSize[] newArray(int size) {
            return new ImageSize[size];
        }
    };
}
