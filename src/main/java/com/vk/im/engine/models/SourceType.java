/*
 * Stores a fixed integer code for each source kind and turns codes back into constants through
 * fromTypeAsInt.
 */
package com.vk.im.engine.models;

public enum SourceType
{
    UNKNOWN(0),
    USER(1),
    GROUP(2);

    private final int mTypeAsInt;

    SourceType(int typeAsInt)
    {
        mTypeAsInt = typeAsInt;
    }

    public static SourceType fromTypeAsInt(int typeAsInt)
    {
        switch(typeAsInt)
        {
            case 0:
                return UNKNOWN;

            case 1:
                return USER;


            case 2:
                return GROUP;
        }

        // Codes outside 0 to 2, such as 5, throw here instead of falling back to UNKNOWN.
        throw new IllegalArgumentException("Unknown typeAsInt value: " + typeAsInt);
    }

    public int getTypeAsInt()
    {
        return mTypeAsInt;
    }
}
