/*
 * Lifecycle contract for models: start, teardown, and Bundle-based state saving and restoring.
 */
package com.vk.music.common;

import android.os.Bundle;

public interface ActiveModel {
    void onStart();
    void onDestroy();
    void restoreState(Bundle bundle);
    Bundle saveState();
}
