/*
 * Reports a user id to the long-poll changes with the source flag set to true, without touching
 * storage.
 */
package com.vk.im.engine.internal.longpoll.tasks;

import com.vk.im.engine.internal.longpoll.LongPollChanges;
import com.vk.im.engine.internal.longpoll.LongPollTask;
import com.vk.im.engine.models.x.UserOnlineInvalidateLpEvent;

public final class UserOnlineInvalidateLpTask extends LongPollTask {
    private final UserOnlineInvalidateLpEvent event;

    public UserOnlineInvalidateLpTask(UserOnlineInvalidateLpEvent event) {
        this.event = event;
    }

    @Override
    protected void onChanges(LongPollChanges changes) {
        // No entity info is needed; the user id goes straight into the changes.
        changes.addUserIdWithSource(event.getUserId(), true);
    }
}
