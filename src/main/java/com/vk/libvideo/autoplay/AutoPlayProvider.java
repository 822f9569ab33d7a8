/*
 * Recycler provider that also gives, per position, an AutoPlay and its key, either possibly null.
 */
package com.vk.libvideo.autoplay;

import androidx.annotation.Nullable;

public interface AutoPlayProvider extends RecyclerViewProvider {

    @Nullable
    AutoPlay getAutoPlay(int position);

    @Nullable
    String getAutoPlayKey(int position);
}
