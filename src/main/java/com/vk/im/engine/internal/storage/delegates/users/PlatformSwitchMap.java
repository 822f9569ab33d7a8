package com.vk.im.engine.internal.storage.delegates.users;

import com.vk.dto.user.Platform;

// Switch-case indices for Platform values, indexed by ordinal.
public final class PlatformSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[Platform.values().length];

    static {
        $EnumSwitchMapping$0[Platform.WEB.ordinal()] = 1;
        $EnumSwitchMapping$0[Platform.MOBILE.ordinal()] = 2;
    }
}
