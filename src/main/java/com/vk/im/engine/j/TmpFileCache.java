/*
 * Hands out temporary files by name and offers purge and clear over them.
 */
package com.vk.im.engine.j;

import androidx.annotation.NonNull;

import java.io.File;

public interface TmpFileCache {

    @NonNull
    File getFile(@NonNull String filename);

    void purge();

    void clear();
}
