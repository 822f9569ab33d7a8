/*
 * Declares a single-method callback that takes nothing and returns nothing.
 */
package com.vk.common.functions;

/** An action with no argument and no result. */
public interface VoidF {
    void f();
}
