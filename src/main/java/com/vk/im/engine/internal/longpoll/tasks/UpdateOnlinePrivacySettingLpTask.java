/*
 * Stores a new online privacy setting into account storage once entity info has loaded, without
 * reporting any long-poll changes.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.models.account.PrivacySetting;

public final class UpdateOnlinePrivacySettingLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final PrivacySetting setting;

    public UpdateOnlinePrivacySettingLpTask(ImEnvironment env,
            PrivacySetting setting) {
        this.env = env;
        this.setting = setting;
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        // The setting is written as received; nothing from the loaded info is read.
        env.getStorageManager().getAccountStorage().putPrivacySetting(setting);
    }
}
