/*
 * Stateless singleton that converts the header info State into the view controller's DialogInfo
 * and RefreshInfo models.
 */
package com.vk.im.ui.components.dialog_header.info;

import androidx.annotation.UiThread;

import com.vk.core.util.DeviceState;
import com.vk.im.engine.models.ImBgSyncState;
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.DialogInfo;
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.RefreshInfo;

@UiThread
public final class VcUtils {
    public static final VcUtils instance = new VcUtils();

    private VcUtils() {
    }

    public final DialogInfo toDialogInfo(State state) {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setDialog(state.getDialog());
        // Passes the result of toSimpleInfo rather than the full ProfilesInfo.
        dialogInfo.setProfilesInfo(state.getProfilesInfo().toSimpleInfo());
        return dialogInfo;
    }

    public final RefreshInfo toRefreshInfo(State state) {
        RefreshInfo refreshInfo;
        ImBgSyncState syncState = state.getSyncState();
        // REFRESHING stays refreshing; REFRESHED and CONNECTED become connected unless the counter
        // is visible, which shows refreshing instead; CONNECTING depends on the network; any other
        // state, DISCONNECTED included, gives disconnected.
        switch (syncState) {
            case REFRESHING:
                refreshInfo = RefreshInfo.REFRESHING;
                break;
            case REFRESHED:
            case CONNECTED:
                refreshInfo = RefreshInfo.CONNECTED;
                if (state.isCounterVisible()) {
                    refreshInfo = RefreshInfo.REFRESHING;
                }
                break;
            case CONNECTING:
                // For example CONNECTING with no network reports WAIT_FOR_NETWORK instead of
                // CONNECTING.
                if (DeviceState.instance.isNetworkAvailable()) {
                    refreshInfo = RefreshInfo.CONNECTING;
                } else {
                    refreshInfo = RefreshInfo.WAIT_FOR_NETWORK;
                }
                break;
            default:
                refreshInfo = RefreshInfo.DISCONNECTED;
                break;
        }
        return refreshInfo;
    }
}
