/*
 * Gives the source name that the loaders copy onto every section they return.
 */
package com.vk.music.stats;

/** Where a music action started, as the stats and the requests name it (the launch context is one). */
public interface MusicStatsRefer {
    String getSource();
}
