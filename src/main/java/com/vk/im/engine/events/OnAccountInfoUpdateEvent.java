package com.vk.im.engine.events;

import com.vk.im.engine.models.EntityValue;
import com.vk.im.engine.models.account.AccountInfo;

/**
 * Carries account info wrapped in EntityValue; toString omits changerTag. The app reads the
 * account's video settings from it (getAccountInfo).
 */
public final class OnAccountInfoUpdateEvent extends Event {
    private final EntityValue<AccountInfo> accountInfo;

    public OnAccountInfoUpdateEvent(Object changerTag, EntityValue<AccountInfo> accountInfo) {
        super(changerTag);
        this.accountInfo = accountInfo;
    }

    public EntityValue<AccountInfo> getAccountInfo() {
        return accountInfo;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OnAccountInfoUpdateEvent(accountInfo=");
        sb.append(this.accountInfo);
        sb.append(')');
        return sb.toString();
    }
}
