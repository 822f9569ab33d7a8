/*
 * Final DbException subtype that passes a detail message and cause to its parent.
 */
package com.vk.im.engine.internal.storage.structure;

public final class DbMigrationException extends DbException {

    public DbMigrationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
