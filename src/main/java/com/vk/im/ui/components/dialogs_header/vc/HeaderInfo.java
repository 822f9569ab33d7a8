/*
 * Connection or refresh status passed to DialogsHeaderVc.setHeaderInfo.
 */
package com.vk.im.ui.components.dialogs_header.vc;

public enum HeaderInfo {
    WAIT_FOR_NETWORK,
    CONNECTING,
    CONNECTED,
    REFRESHING
}
