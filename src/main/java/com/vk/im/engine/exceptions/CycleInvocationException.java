/*
 * Engine exception with no message or cause, whose toString returns a fixed label.
 */
package com.vk.im.engine.exceptions;

public final class CycleInvocationException extends ImEngineException {
    @Override
    public String toString() {
        return "CycleInvocationException()";
    }

}
