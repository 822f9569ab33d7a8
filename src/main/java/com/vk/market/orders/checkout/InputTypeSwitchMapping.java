/*
 * Keeps two InputType lookup tables, both built at class load. The first gives each of the eight
 * constants a case number from 1 to 8. The second sets only the four text-like ones.
 */
package com.vk.market.orders.checkout;

public final class InputTypeSwitchMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[InputType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[InputType.COUNTRY_DROPDOWN.ordinal()] = 1;
        $EnumSwitchMapping$0[InputType.CITY_DROPDOWN.ordinal()] = 2;
        $EnumSwitchMapping$0[InputType.PICKPOINT_PICKER.ordinal()] = 3;
        $EnumSwitchMapping$0[InputType.TEXT.ordinal()] = 4;
        $EnumSwitchMapping$0[InputType.TEXT_AREA.ordinal()] = 5;
        $EnumSwitchMapping$0[InputType.PHONE.ordinal()] = 6;
        $EnumSwitchMapping$0[InputType.NUMBER.ordinal()] = 7;
        $EnumSwitchMapping$0[InputType.HEADER.ordinal()] = 8;
        // Only TEXT, TEXT_AREA, PHONE and NUMBER are set here. For example, CITY_DROPDOWN (ordinal
        // 4) reads 0, while PHONE (ordinal 2) reads 3.
        $EnumSwitchMapping$1 = new int[InputType.values().length];
        $EnumSwitchMapping$1[InputType.TEXT.ordinal()] = 1;
        $EnumSwitchMapping$1[InputType.TEXT_AREA.ordinal()] = 2;
        $EnumSwitchMapping$1[InputType.PHONE.ordinal()] = 3;
        $EnumSwitchMapping$1[InputType.NUMBER.ordinal()] = 4;
    }
}
