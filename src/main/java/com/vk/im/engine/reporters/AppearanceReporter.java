/*
 * Holds one shared instance; the private constructor stops any other instance from being created.
 */
package com.vk.im.engine.reporters;

import java.util.Collections;

public final class AppearanceReporter {
    public static final AppearanceReporter instance = new AppearanceReporter();

    static {
        Collections.singletonList("StatlogTracker");
    }

    private AppearanceReporter() {
    }
}
