/*
 * Exposes one call that returns a title as a character sequence.
 */
package com.vk.lists;

public interface EmptyViewConfiguration {

    CharSequence getTitle();
}
