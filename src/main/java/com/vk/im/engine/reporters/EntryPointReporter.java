/*
 * A singleton without state; the private constructor leaves instance as the only way to reach it.
 */
package com.vk.im.engine.reporters;

/**
 * One of the engine's analytics reporters (ImReporters holds it); nothing in the build reports
 * through it yet.
 */
public final class EntryPointReporter {
    public static final EntryPointReporter instance = new EntryPointReporter();

    private EntryPointReporter() {
    }
}
