/*
 * Sends start and stop sync commands to another component through an Android Messenger built on
 * the given binder. Each command is a Bundle keyed by string names: cmd_name tells the commands
 * apart, cmd_version is fixed at 1, and enum arguments are sent as their string ids. A
 * RemoteException from send is swallowed, so the caller gets no signal that delivery failed.
 */
package com.vk.im.engine.synchelper;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.vk.im.engine.models.sync.ImBgSyncMode;

public final class SyncCmdWriter {
    private final Messenger messenger;

    public SyncCmdWriter(IBinder binder) {
        this.messenger = new Messenger(binder);
    }

    private final void sendBundle(Bundle bundle) {
        try {
            // The what code is 0 for both commands, so a receiver has to tell them apart by
            // cmd_name in the data bundle.
            Message msg = Message.obtain(null, 0);
            msg.setData(bundle);
            messenger.send(msg);
        } catch (RemoteException ignored) {

        }
    }

    public final void startSync(String senderPackageName, ImBgSyncMode syncMode, SyncStartCause cause) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd_name", "start_sync");
        bundle.putInt("cmd_version", 1);
        bundle.putString("args_sender_package_name", senderPackageName);
        bundle.putString("args_sync_mode", syncMode.getId());
        bundle.putString("args_cause", cause.getId());
        sendBundle(bundle);
    }

    public final void stopSync(String senderPackageName, SyncStopCause cause) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd_name", "stop_sync");
        bundle.putInt("cmd_version", 1);
        bundle.putString("args_sender_package_name", senderPackageName);
        bundle.putString("args_cause", cause.getId());
        sendBundle(bundle);
    }
}
