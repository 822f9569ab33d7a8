/*
 * Lookup table from each Source constant's ordinal to a switch case number: NETWORK gives 1,
 * ACTUAL 2, CACHE 3. Any other constant keeps the default 0.
 */
package com.vk.im.engine.commands.messages;

import com.vk.im.engine.models.Source;

public final class SourceSwitchMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[Source.values().length];
        $EnumSwitchMapping$0[Source.NETWORK.ordinal()] = 1;
        $EnumSwitchMapping$0[Source.ACTUAL.ordinal()] = 2;
        $EnumSwitchMapping$0[Source.CACHE.ordinal()] = 3;
    }
}
