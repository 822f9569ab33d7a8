/*
 * Builds three ordinal-indexed tables once at class load. The first gives the four text-like
 * InputType constants case numbers 1 to 4. The other two give eight FieldType constants the same
 * numbers 1 to 8, held in separate arrays. Any entry not set stays 0.
 */
package com.vk.market.orders.checkout;

import com.vk.dto.market.cart.FieldType;

public final class FieldTypeSwitchMapping {
    /**
     * Indexed by ordinal, not by case order: PHONE has ordinal 2 but gets 4, and NUMBER has
     * ordinal 3 and gets 3.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[InputType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[InputType.TEXT.ordinal()] = 1;
        $EnumSwitchMapping$0[InputType.TEXT_AREA.ordinal()] = 2;
        $EnumSwitchMapping$0[InputType.NUMBER.ordinal()] = 3;
        $EnumSwitchMapping$0[InputType.PHONE.ordinal()] = 4;
        // Allocated after the InputType table is filled, with length from FieldType.values(), so
        // an unlisted FieldType constant reads 0.
        $EnumSwitchMapping$1 = new int[FieldType.values().length];
        $EnumSwitchMapping$1[FieldType.HEADER.ordinal()] = 1;
        $EnumSwitchMapping$1[FieldType.COUNTRY.ordinal()] = 2;
        $EnumSwitchMapping$1[FieldType.CITY.ordinal()] = 3;
        $EnumSwitchMapping$1[FieldType.NUMBER.ordinal()] = 4;
        $EnumSwitchMapping$1[FieldType.TEXT.ordinal()] = 5;
        $EnumSwitchMapping$1[FieldType.PHONE.ordinal()] = 6;
        $EnumSwitchMapping$1[FieldType.TEXT_AREA.ordinal()] = 7;
        $EnumSwitchMapping$1[FieldType.UNKNOWN.ordinal()] = 8;
        // Holds the same values as the table above but is a distinct array, so a write to one does
        // not show in the other.
        $EnumSwitchMapping$2 = new int[FieldType.values().length];
        $EnumSwitchMapping$2[FieldType.HEADER.ordinal()] = 1;
        $EnumSwitchMapping$2[FieldType.COUNTRY.ordinal()] = 2;
        $EnumSwitchMapping$2[FieldType.CITY.ordinal()] = 3;
        $EnumSwitchMapping$2[FieldType.NUMBER.ordinal()] = 4;
        $EnumSwitchMapping$2[FieldType.TEXT.ordinal()] = 5;
        $EnumSwitchMapping$2[FieldType.PHONE.ordinal()] = 6;
        $EnumSwitchMapping$2[FieldType.TEXT_AREA.ordinal()] = 7;
        $EnumSwitchMapping$2[FieldType.UNKNOWN.ordinal()] = 8;
    }
}
