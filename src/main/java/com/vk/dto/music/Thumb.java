/*
 * Keeps one url slot for each entry of SIZES, fills the slots from "photo_<size>" keys or from a
 * Serializer stream, and picks a slot for a requested width. The stream is exactly SIZES.length
 * strings in SIZES order, so changing SIZES changes the stream layout.
 */
package com.vk.dto.music;

import androidx.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/** A cover in the sizes the server gives ("photo_68" ... "photo_1200"), picked by the width shown. */
public class Thumb extends Serializer.StreamParcelableAdapter {

    private static final int[] SIZES = {34, 68, 135, 270, 300, 600, 1200};

    /** Url per size of SIZES, null where the server gave none. */
    private final String[] urls = new String[SIZES.length];

    public Thumb(@Nullable JSONObject o) {
        // A null object leaves every slot null, and getUrl then returns null.
        if (o == null) return;
        for (int i = 0; i < SIZES.length; i++) {
            urls[i] = o.optString("photo_" + SIZES[i], null);
        }
    }

    public Thumb(Serializer s) {
        for (int i = 0; i < SIZES.length; i++) {
            urls[i] = s.readString();
        }
    }

    @Override
    public void serializeTo(Serializer s) {
        for (String url : urls) {
            s.writeString(url);
        }
    }

    /** The smallest size at least widthPx wide, else the largest there is; null without any. */
    @Nullable
    public String getUrl(int widthPx) {
        // Example with 68, 135 and 600 present and widthPx 200: best becomes 68, then 135, then
        // 600, which is at least 200, so the loop stops there. With widthPx 2000 the loop runs to
        // the end and keeps 600, the largest present.
        String best = null;
        for (int i = 0; i < SIZES.length; i++) {
            if (urls[i] == null) continue;
            best = urls[i];
            if (SIZES[i] >= widthPx) break;
        }
        return best;
    }

    public static final Serializer.Creator<Thumb> CREATOR = new Serializer.Creator<Thumb>() {
        @Override
        public Thumb createFromSerializer(Serializer s) {
            return new Thumb(s);
        }

        @Override
        public Thumb[] newArray(int size) {
            return new Thumb[size];
        }
    };
}
