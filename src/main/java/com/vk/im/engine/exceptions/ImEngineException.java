/*
 * Checked base exception extended by other engine exceptions here; its three constructors pass
 * straight to Exception's matching constructors.
 */
package com.vk.im.engine.exceptions;

public class ImEngineException extends Exception {
    private static final long serialVersionUID = -5294565624661964162L;

    public ImEngineException() {
        super();
    }

    public ImEngineException(String detailMessage) {
        super(detailMessage);
    }

    public ImEngineException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
