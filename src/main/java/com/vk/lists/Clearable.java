/*
 * MergedAdapter.clear empties each adapter that implements this.
 */
package com.vk.lists;

/**
 * Something whose contents can be emptied, such as an adapter.
 */
public interface Clearable {
    void clear();
}
