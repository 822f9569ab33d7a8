/*
 * Gives each command one mutable slot for its cause producer, which the engine fills when it finds
 * the slot empty before running the command; cause() and getCauseProducer return the same value. A
 * command without an override of getQueueName reports no queue.
 */
package com.vk.im.engine.cmd;

import androidx.annotation.Nullable;

import com.vk.im.engine.i.ImEngineCmd;
import com.vk.im.engine.internal.causation.CauseProducer;

/**
 * The base of the engine's commands: keeps the cause it was submitted with and runs on the shared
 * pool unless it names a queue.
 */
public abstract class BaseImEngineCmd<V> implements ImEngineCmd<V> {

    @Nullable
    private CauseProducer causeProducer;

    @Nullable
    public CauseProducer getCauseProducer() {
        return causeProducer;
    }

    public void setCauseProducer(@Nullable CauseProducer causeProducer) {
        this.causeProducer = causeProducer;
    }

    @Nullable
    @Override
    public CauseProducer cause() {
        return causeProducer;
    }

    @Nullable
    @Override
    public String getQueueName() {
        // Null means no named queue; CallableImEngineCmd overrides this with its own queue name.
        return null;
    }
}
