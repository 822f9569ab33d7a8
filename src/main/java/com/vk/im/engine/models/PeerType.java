/*
 * Kinds of dialog peer with fixed integer codes 0 to 5; fromTypeAsInt and getTypeAsInt convert
 * both ways. The codes differ from MemberType's: here EMAIL is 2 and GROUP is 3.
 */
package com.vk.im.engine.models;

import androidx.annotation.NonNull;

/**
 * Тип участника диалога
 */
public enum PeerType {
    UNKNOWN(0),
    USER(1),
    EMAIL(2),
    GROUP(3),
    CHAT(4),
    CONTACT(5);

    private final int mTypeAsInt;

    PeerType(int typeAsInt) {
        mTypeAsInt = typeAsInt;
    }

    @NonNull
    public static PeerType fromTypeAsInt(int typeAsInt) {
        switch (typeAsInt) {
            case 0:
                return UNKNOWN;

            case 1:
                return USER;

            case 2:
                return EMAIL;

            case 3:
                return GROUP;

            case 4:
                return CHAT;

            case 5:
                return CONTACT;

            // Codes outside 0 to 5 throw IllegalArgumentException rather than mapping to UNKNOWN.
            default:
                throw new IllegalArgumentException("Illegal typeAsInt value: " + typeAsInt);
        }
    }

    public int getTypeAsInt() {
        return mTypeAsInt;
    }
}
