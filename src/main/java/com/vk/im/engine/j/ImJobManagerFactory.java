/*
 * Gives the engine its InstantJobManager; getJobManager is declared never to return null.
 */
package com.vk.im.engine.j;

import androidx.annotation.NonNull;

import com.vk.instantjobs.InstantJobManager;

public interface ImJobManagerFactory {

    @NonNull
    InstantJobManager getJobManager();
}
