/*
 * Callback contract for storage changes: a listener receives the ids of inserted, updated and
 * deleted rows as three separate collections, with a static dispatcher entry point.
 */
package com.vk.im.engine.internal.storage;

import com.vk.im.engine.utils.collection.IntCollection;

public interface StorageChangesListener {

    void onChanged(IntCollection insertIds, IntCollection updateIds, IntCollection deleteIds);

    final class ChangesDispatcher {

        public static void dispatch(StorageChangesListener listener, IntCollection insertIds, IntCollection updateIds, IntCollection deleteIds) {
        }
    }
}
