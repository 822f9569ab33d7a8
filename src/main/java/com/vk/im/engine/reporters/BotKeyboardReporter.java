/*
 * Keeps the tracker and auth bridge it is built with in final fields, so an instance stays bound
 * to both.
 */
package com.vk.im.engine.reporters;

import com.vk.bridges.AuthBridge;
import com.vk.metrics.eventtracking.Tracker;

/**
 * Reports the bot keyboards' use through the tracker it is given; nothing in the build reports
 * through it yet.
 */
public final class BotKeyboardReporter {
    private final Tracker tracker;
    private final AuthBridge authBridge;

    public BotKeyboardReporter(Tracker tracker, AuthBridge authBridge) {
        this.tracker = tracker;
        this.authBridge = authBridge;
    }
}
