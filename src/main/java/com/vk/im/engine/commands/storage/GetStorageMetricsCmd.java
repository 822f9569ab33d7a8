/*
 * Engine command that reads two counts from the environment's storage manager when executed:
 * dialog entries and stored messages. It returns them as StorageMetrics. It has no fields, so
 * every instance equals every other and all share hash code 0.
 */
package com.vk.im.engine.commands.storage;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.cmd.BaseImEngineCmd;
import com.vk.im.engine.models.StorageMetrics;

public final class GetStorageMetricsCmd extends BaseImEngineCmd<StorageMetrics> {
    @Override
    public StorageMetrics onExecute(ImEnvironment env) {
        // The dialog entry count is the first constructor argument and the message count the
        // second; swapping them would mislabel the metrics.
        return new StorageMetrics(env.getStorageManager().getDialogsStorage().getEntryStorageManager().getCount(), env.getStorageManager().getMsgsStorage().getCount());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GetStorageMetricsCmd;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "GetStorageMetricsCmd()";
    }
}
