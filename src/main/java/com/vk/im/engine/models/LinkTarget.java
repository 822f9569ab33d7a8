/*
 * Link kinds with fixed integer codes DEFAULT 0, INTERNAL 1 and EXTERNAL 2; fromTypeAsInt and
 * getTypeAsInt convert between a constant and its code.
 */
package com.vk.im.engine.models;

import androidx.annotation.NonNull;

/**
 * Тип линка
 */
public enum LinkTarget {
    DEFAULT(0),
    INTERNAL(1),
    EXTERNAL(2);

    private final int mTypeAsInt;

    LinkTarget(int typeAsInt) {
        mTypeAsInt = typeAsInt;
    }

    @NonNull
    public static LinkTarget fromTypeAsInt(int typeAsInt) {
        switch (typeAsInt) {
            case 0:
                return DEFAULT;

            case 1:
                return INTERNAL;

            case 2:
                return EXTERNAL;

            // Any code outside 0 to 2 throws IllegalArgumentException instead of falling back to
            // DEFAULT.
            default:
                throw new IllegalArgumentException("Unknown typeAsInt value: " + typeAsInt);
        }
    }

    public int getTypeAsInt() {
        return mTypeAsInt;
    }
}
