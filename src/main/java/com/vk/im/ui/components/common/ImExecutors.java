/*
 * Returns the engine's IO executor service through a deprecated static accessor in this package.
 */
package com.vk.im.ui.components.common;

import java.util.concurrent.ExecutorService;

public class ImExecutors {

    @Deprecated
    public static ExecutorService getExecutor() {
        return com.vk.im.engine.concurrent.ImExecutors.INSTANCE.getIo();
    }
}
