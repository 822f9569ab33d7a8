/*
 * A stateless singleton whose private constructor makes instance the only object there is.
 */
package com.vk.im.engine.reporters;

/**
 * One of the engine's analytics reporters (ImReporters holds it); nothing in the build reports
 * through it yet.
 */
public final class ImScreenCreateReporter {
    public static final ImScreenCreateReporter instance = new ImScreenCreateReporter();

    private ImScreenCreateReporter() {
    }
}
