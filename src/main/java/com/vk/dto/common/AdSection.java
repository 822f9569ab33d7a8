/*
 * Constants declared in the order the ad slots come during playback.
 */
package com.vk.dto.common;

/** Where an ad plays in a video: before it, in the middle or after it. */
public enum AdSection {
    PREROLL, MIDROLL, POSTROLL
}
