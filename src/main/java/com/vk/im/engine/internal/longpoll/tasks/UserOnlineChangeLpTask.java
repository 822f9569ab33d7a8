/*
 * Applies a user's online change only when storage already holds a VisibleStatus for that user.
 * onInfoLoaded updates the stored online value with the current time and records this in
 * visibleStatusSet, which onChanges reads to report the user id from cache. onChanges therefore
 * reports the user only if it runs after onInfoLoaded.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.dto.user.VisibleStatus;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.internal.storage.delegates.users.UsersStorageManager;
import com.vk.im.engine.models.x.UserOnlineChangeLpEvent;

public final class UserOnlineChangeLpTask extends LongPollTask {
    private final ImEnvironment env;
    private final UserOnlineChangeLpEvent event;
    private boolean visibleStatusSet;

    public UserOnlineChangeLpTask(ImEnvironment env, UserOnlineChangeLpEvent event) {
        this.env = env;
        this.event = event;
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        if (visibleStatusSet) {
            changes.addUserIdFromCache(event.getUserId());
        }
    }

    @Override
    protected void onInfoLoaded(LongPollEntityInfo info) {
        UsersStorageManager manager = env.getStorageManager().getUsersStorage();
        Object status = manager.getOnline(event.getUserId());
        // Any other stored status, including null, skips the update, so the user is not reported.
        if (status instanceof VisibleStatus) {
            visibleStatusSet = true;
            manager.updateOnline(event.getUserId(), event.getOnline(), env.getCurrentTime());
        }
    }
}
