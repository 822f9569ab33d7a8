/*
 * The array is indexed by Status ordinal and holds 1 to 7 for the seven listed statuses, so
 * COORDINATING maps to 2. Any status not assigned here keeps Java's default of 0.
 */
package com.vk.market.orders.adapter;

import com.vk.dto.common.OrderExtended.CREATOR.Status;

// Maps order statuses to switch branch indices
public final class OrderStatusMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[Status.values().length];

    static {
        $EnumSwitchMapping$0[Status.NEW.ordinal()] = 1;
        $EnumSwitchMapping$0[Status.COORDINATING.ordinal()] = 2;
        $EnumSwitchMapping$0[Status.ASSEMBLING.ordinal()] = 3;
        $EnumSwitchMapping$0[Status.DELIVERING.ordinal()] = 4;
        $EnumSwitchMapping$0[Status.COMPLETED.ordinal()] = 5;
        $EnumSwitchMapping$0[Status.CANCELLED.ordinal()] = 6;
        $EnumSwitchMapping$0[Status.RETURNED.ordinal()] = 7;
    }
}
