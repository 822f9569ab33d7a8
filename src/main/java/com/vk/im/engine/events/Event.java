/*
 * Base type for engine events. It holds an optional changerTag, fixed at construction, and a
 * mutable cause that stays null until setCause wraps one. Subclasses either pass their tag to the
 * one-argument constructor or get null from the no-argument one.
 */
package com.vk.im.engine.events;

import androidx.annotation.Nullable;

import com.vk.im.engine.internal.causation.CauseProducer;
import com.vk.im.engine.internal.causation.CauseProducerFactory;
import com.vk.im.engine.internal.causation.WithCause;

public class Event implements WithCause {
    @Nullable
    public final Object changerTag;
    @Nullable
    private CauseProducer cause;

    public Event() {
        // Delegates with a null tag, so events built this way carry no changerTag.
        this(null);
    }

    public Event(@Nullable Object changerTag) {
        this.changerTag = changerTag;
    }

    @Override
    @Nullable
    public CauseProducer getCause() {
        return cause;
    }

    /**
     * The raw cause is wrapped by CauseProducerFactory with a fixed argument of 6, replacing any earlier
     * cause.
     */
    @Override
    public void setCause(@Nullable Object cause) {
        this.cause = CauseProducerFactory.create(cause, 6);
    }
}
