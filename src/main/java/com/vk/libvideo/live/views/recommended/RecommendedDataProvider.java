/*
 * Keeps a set of RecommendedContract lists: add one to start giving it recommended lives, remove
 * it to stop.
 */
package com.vk.libvideo.live.views.recommended;

/** Gives the recommended lives to every list registered with it. */
public interface RecommendedDataProvider {
    void addRecommendedContract(RecommendedContract contract);

    void removeRecommendedContract(RecommendedContract contract);
}
