/*
 * Classifies throwables for the engine: isFatal treats as recoverable anything ExceptionExt
 * reports as non-fatal, and also any IOException, while isDeserializationError checks for the
 * serializer's error type.
 */
package com.vk.im.engine.exceptions;

import com.vk.core.serialize.Serializer.DeserializationError;
import com.vk.core.util.ExceptionExt;

import java.io.IOException;

public final class EngineExceptionsExt {
    /**
     * Example: an IOException that ExceptionExt does not call non-fatal still returns false,
     * because the second check catches it.
     */
    public static final boolean isFatal(Throwable th) {
        if(ExceptionExt.isNonFatal(th))
            return false;
        if(th instanceof IOException)
            return false;
        return true;
    }

    public static final boolean isDeserializationError(Throwable th) {
        return th != null && th instanceof DeserializationError;
    }

}
