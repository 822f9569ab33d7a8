/*
 * Holds a lookup table indexed by Direction ordinal. Only BEFORE is set, to 1, and every other
 * entry stays 0.
 */
package com.vk.im.ui.components.msg_list.tasks;

import com.vk.im.engine.models.Direction;

public final class DirectionMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[Direction.values().length];

    static {
        $EnumSwitchMapping$0[Direction.BEFORE.ordinal()] = 1;
    }
}
