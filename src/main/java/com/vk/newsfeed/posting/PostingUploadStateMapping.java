/*
 * Holds a lookup table that turns an UploadNotification.State ordinal into a fixed case number, so
 * upload-state handling can branch on a stable small integer.
 */
package com.vk.newsfeed.posting;

import com.vtosters.lite.upload.UploadNotification;

// Ordinal lookup table for switches over UploadNotification.State
public final class PostingUploadStateMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[UploadNotification.State.values().length];

    static {
        // Only PROGRESS, FAILED and DONE get numbers 1 to 3; any other state keeps the array's
        // default 0.
        $EnumSwitchMapping$0[UploadNotification.State.PROGRESS.ordinal()] = 1;
        $EnumSwitchMapping$0[UploadNotification.State.FAILED.ordinal()] = 2;
        $EnumSwitchMapping$0[UploadNotification.State.DONE.ordinal()] = 3;
    }
}
