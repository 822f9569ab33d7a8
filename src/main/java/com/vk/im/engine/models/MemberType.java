/*
 * Kinds of conversation member with fixed integer codes 0 to 4; fromTypeAsInt and getTypeAsInt
 * convert between a constant and its code.
 */
package com.vk.im.engine.models;

import androidx.annotation.NonNull;

/**
 * Тип участника беседы
 */
public enum MemberType {
    UNKNOWN(0),
    USER(1),
    GROUP(2),
    EMAIL(3),
    CONTACT(4);

    private final int mTypeAsInt;

    /**
     * The code is stored per constant and does not depend on ordinal, so reordering constants
     * keeps the codes.
     */
    MemberType(int typeAsInt) {
        mTypeAsInt = typeAsInt;
    }

    @NonNull
    public static MemberType fromTypeAsInt(int typeAsInt) {
        switch (typeAsInt) {
            case 0:
                return UNKNOWN;

            case 1:
                return USER;

            case 2:
                return GROUP;

            case 3:
                return EMAIL;

            case 4:
                return CONTACT;

            // Codes outside 0 to 4 throw IllegalArgumentException rather than mapping to UNKNOWN.
            default:
                throw new IllegalArgumentException("Unknown typeAsInt value: " + typeAsInt);
        }
    }

    public int getTypeAsInt() {
        return mTypeAsInt;
    }
}
