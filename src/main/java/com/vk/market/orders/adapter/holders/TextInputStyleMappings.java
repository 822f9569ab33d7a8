/*
 * Holds one table, filled once at class load, that turns the ordinal of each of four
 * MarketCartCheckoutTextInputHolder.Style constants into a case number from 1 to 4.
 */
package com.vk.market.orders.adapter.holders;

public final class TextInputStyleMappings {
    /**
     * Sized to every Style constant, so any style not set below reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[MarketCartCheckoutTextInputHolder.Style.values().length];

    static {
        $EnumSwitchMapping$0[MarketCartCheckoutTextInputHolder.Style.TEXT.ordinal()] = 1;
        $EnumSwitchMapping$0[MarketCartCheckoutTextInputHolder.Style.TEXT_AREA.ordinal()] = 2;
        $EnumSwitchMapping$0[MarketCartCheckoutTextInputHolder.Style.NUMBER.ordinal()] = 3;
        $EnumSwitchMapping$0[MarketCartCheckoutTextInputHolder.Style.PHONE.ordinal()] = 4;
    }
}
