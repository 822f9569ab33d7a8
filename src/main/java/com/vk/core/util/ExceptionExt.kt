/*
 * Links a new cause at the end of a throwable's chain and sorts out errors a program cannot go on
 * after. JvmName gives Java callers the class name ExceptionExt.
 */
@file:JvmName("ExceptionExt")

package com.vk.core.util

import java.io.InterruptedIOException

/**
 * Puts [cause] at the end of this throwable's cause chain, or among its suppressed ones when the
 * chain cannot take it.
 */
fun Throwable.attachCause(cause: Throwable?) {
    if (cause == null || cause === this) return
    var root: Throwable = this
    // The walk stops at a null cause or at one that points to itself, and returns early if cause
    // is already in the chain.
    while (root.cause != null && root.cause !== root) {
        if (root.cause === cause) return
        root = root.cause!!
    }
    try {
        // initCause refuses a root whose cause was already set, even to null. Either refusal adds
        // cause as suppressed on this throwable instead.
        root.initCause(cause)
    } catch (e: IllegalStateException) {
        addSuppressed(cause)
    } catch (e: IllegalArgumentException) {
        addSuppressed(cause)
    }
}

/** False for the errors a program cannot go on after: VM errors, linkage errors and interrupts. */
fun isNonFatal(th: Throwable): Boolean =
    !(th is VirtualMachineError || th is ThreadDeath || th is LinkageError || th is InterruptedException || th is InterruptedIOException)
