/*
 * A callback that receives the new Android Configuration when the device configuration changes.
 */
package com.vk.music.playlist.modern.h;

import android.content.res.Configuration;

public interface OnConfigChangedListener {
    void onConfigurationChanged(Configuration newConfig);
}
