/*
 * Runs at most one account-info fetch at a time. start submits an AccountInfoGetCmd with the given
 * cause through the environment and keeps its Future, and cancel interrupts that Future and
 * empties the slot; both lock on this instance. The Future stays stored after the command
 * finishes, so later start calls do nothing until cancel has cleared it.
 */
package com.vk.im.engine.internal.sync.account;

import androidx.annotation.GuardedBy;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.cmd.BaseImEngineCmd;
import com.vk.im.engine.commands.account.AccountInfoGetCmd;
import com.vk.im.engine.internal.causation.CauseProducerFactory;
import com.vk.im.engine.models.Source;

import java.util.concurrent.Future;

public final class AccountInfoSyncManager {

    private final ImEnvironment environment;
    @GuardedBy("this")
    private Future<?> future;

    public AccountInfoSyncManager(ImEnvironment imEnvironment) {
        this.environment = imEnvironment;
    }

    /**
     * Clears the slot even when nothing was running, so the next start always submits a fresh
     * command.
     */
    public final void cancel() {
        synchronized (this) {
            Future<?> future = this.future;
            if (future != null) {
                future.cancel(true);
            }
            this.future = null;
        }
    }

    public final void start(String cause) {
        synchronized (this) {
            if (this.future == null) {
                BaseImEngineCmd cmd = new AccountInfoGetCmd(Source.ACTUAL, true);
                cmd.setCauseProducer(CauseProducerFactory.INSTANCE.create(cause, 3));
                this.future = this.environment.submitCommandAsync(cmd);
            }
        }
    }
}
