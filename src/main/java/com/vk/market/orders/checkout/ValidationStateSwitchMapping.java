/*
 * Maps each ValidationState ordinal to a case number at load. NORMAL (ordinal 0) gets 4 and
 * INVALID (ordinal 1) gets 1, so the numbers don't follow declaration order.
 */
package com.vk.market.orders.checkout;

public final class ValidationStateSwitchMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[ValidationState.values().length];

    static {
        $EnumSwitchMapping$0[ValidationState.INVALID.ordinal()] = 1;
        $EnumSwitchMapping$0[ValidationState.EMPTY_REQUIRED.ordinal()] = 2;
        $EnumSwitchMapping$0[ValidationState.REMOTE_ERROR.ordinal()] = 3;
        $EnumSwitchMapping$0[ValidationState.NORMAL.ordinal()] = 4;
    }
}
