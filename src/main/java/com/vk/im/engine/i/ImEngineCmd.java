/*
 * The contract every engine command fulfils: the work it does, its causal chain for logging, and
 * the queue that orders it.
 */
package com.vk.im.engine.i;

import androidx.annotation.Nullable;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.internal.causation.CauseProducer;

/**
 * A command that the engine runs on the executor of its queue.
 */
public interface ImEngineCmd<V> {

    /**
     * Does the command's work and returns its result; any exception propagates to whoever runs the
     * command.
     */
    V onExecute(ImEnvironment env) throws Exception;

    /** The chain of callers that led to this command, for the error log. */
    @Nullable
    CauseProducer cause();

    /** Commands of one queue run one at a time; null runs on the shared pool. */
    @Nullable
    String getQueueName();
}
