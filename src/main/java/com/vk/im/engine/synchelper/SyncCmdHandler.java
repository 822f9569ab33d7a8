/*
 * Declares start and stop sync commands taking the same arguments that SyncCmdWriter packs into
 * messages.
 */
package com.vk.im.engine.synchelper;

import com.vk.im.engine.models.sync.ImBgSyncMode;

public interface SyncCmdHandler {
    void startSync(String senderPackageName, ImBgSyncMode syncMode, SyncStartCause cause);

    void stopSync(String senderPackageName, SyncStopCause cause);
}
