/*
 * Engine command that expires every entry in the users storage and then posts a cache-invalidation
 * event. It has no fields, so all instances are equal and share one hash.
 */
package com.vk.im.engine.i.i;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.events.OnCacheInvalidateEvent;
import com.vk.im.engine.cmd.BaseImEngineCmd;

import kotlin.Unit;

public final class ExpireAllUsersCmd extends BaseImEngineCmd {
    @Override
    public Object onExecute(ImEnvironment env) {
        expireAllUsers(env);
        return Unit.INSTANCE;
    }

    public void expireAllUsers(ImEnvironment env) {
        env.getStorageManager().getUsersStorage().expireAll();
        // The event is posted only after expireAll returns. It uses the class's simple name and
        // the FORCED_FROM_CMD reason, with this command as its cause.
        env.postEvent(this, new OnCacheInvalidateEvent(ExpireAllUsersCmd.class.getSimpleName(),
            OnCacheInvalidateEvent.Reason.FORCED_FROM_CMD));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExpireAllUsersCmd;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "ExpireAllUsersCmd()";
    }
}
