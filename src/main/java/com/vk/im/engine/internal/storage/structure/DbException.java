/*
 * Unchecked database error built from a detail message and a cause.
 */
package com.vk.im.engine.internal.storage.structure;

public class DbException extends RuntimeException {

    public DbException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
