/*
 * Lets objects expose the cause link that made them.
 */
package com.vk.im.engine.internal.causation;

import androidx.annotation.Nullable;

/** Something that carries the chain of callers that made it. */
public interface WithCause {

    @Nullable
    CauseProducer getCause();

    /**
     * Does nothing by default, so implementers that keep a fixed cause ignore it.
     */
    default void setCause(@Nullable Object cause) {
    }

    @Nullable
    default CauseProducer getCauseProducer() {
        return getCause();
    }
}
