/*
 * Declares a single-method function type that maps an A to an R.
 */
package com.vk.common.functions;

/** A function of one argument. */
public interface F1<R, A> {
    R apply(A a);
}
