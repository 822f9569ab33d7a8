/*
 * Maps a refresh state to its localized status line for the dialog header, on the UI thread.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import android.content.Context
import androidx.annotation.UiThread
import com.vk.im.ui.R

@UiThread
class RefreshInfoFormatter(private val context: Context) {
    fun formatRefreshInfo(refreshInfo: RefreshInfo): CharSequence {
        return when (refreshInfo) {
            RefreshInfo.REFRESHING -> context.getString(R.string.vkim_sync_state_refreshing_dots)
            RefreshInfo.WAIT_FOR_NETWORK -> context.getString(R.string.vkim_sync_state_wait_for_network_dots)
            RefreshInfo.CONNECTING -> context.getString(R.string.vkim_sync_state_connecting_dots)
            else -> context.getString(R.string.vkim_sync_state_connecting_dots)
        }
    }
}
