/*
 * Engine command that trims the temporary storage through the environment's storage manager and
 * then returns true. It has no fields, so all instances compare equal and share hash code 0.
 */
package com.vk.im.engine.commands.storage;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.cmd.BaseImEngineCmd;

public final class TrimTempDataCmd extends BaseImEngineCmd<Boolean> {
    @Override
    public Boolean onExecute(ImEnvironment env) {
        env.getStorageManager().getTempStorage().trim();
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TrimTempDataCmd;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "TrimTempDataCmd()";
    }
}
