/*
 * Declares how music restriction messages are shown and dismissed: for a launch context, a device,
 * a source, a single track, or as a dynamic restriction popup with an optional dismiss listener.
 * The nested helper class forwards calls that have optional arguments and puts null in place of
 * any argument that was left out.
 */
package com.vk.music.restriction;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.dto.music.MusicDynamicRestriction;
import com.vk.dto.music.MusicTrack;
import com.vk.music.common.MusicPlaybackLaunchContext;

/**
 * Manages display of music restriction messages
 */
public interface MusicRestrictionManager {
    /**
     * Show launch restriction message
     */
    void showLaunchRestriction(@Nullable MusicPlaybackLaunchContext launchContext);

    /**
     * Show restriction popup
     * @param restriction Restriction info
     */
    void showRestrictionPopup(@NonNull final MusicDynamicRestriction restriction, @Nullable DialogInterface.OnDismissListener dismissListener);

    /**
     * Dismisses the active restriction
     */
    void dismissRestriction();

    /**
     * Returns true if there is an active restriction
     */
    boolean hasRestriction();

    void showDeviceRestriction(@Nullable String deviceName);

    void showSourceRestriction(@NonNull String sourceName, @NonNull MusicPlaybackLaunchContext music);

    void showTrackRestriction(@NonNull MusicTrack musicTrack);

    /**
     * Static helpers that take the manager explicitly, plus a bit mask of omitted arguments and a
     * marker that must be null.
     */
    final class MusicRestrictionManagerDefaults {
        public static void showRestrictionPopup(MusicRestrictionManager manager, MusicDynamicRestriction restriction,
                DialogInterface.OnDismissListener dismissListener, int mask, Object marker) {
            if (marker == null) {
                // Bit value 2 marks the listener as omitted: mask 2 forwards null even when a
                // listener was passed, and mask 0 forwards it unchanged.
                if ((mask & 2) != 0) {
                    dismissListener = null;
                }
                manager.showRestrictionPopup(restriction, dismissListener);
            } else {
                // A non-null marker is rejected with UnsupportedOperationException before the
                // manager is called.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showRestrictionPopup");
            }
        }

        public static void showDeviceRestriction(MusicRestrictionManager manager, String deviceName, int mask, Object marker) {
            if (marker == null) {
                // Here bit value 1 controls deviceName, so mask 1 sends null and mask 2 leaves the
                // name as passed.
                if ((mask & 1) != 0) {
                    deviceName = null;
                }
                manager.showDeviceRestriction(deviceName);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showDeviceRestriction");
            }
        }
    }
}
