/*
 * Lets a playlist component hand its running Rx subscriptions to a holder.
 */
package com.vk.music.playlist.modern;

import io.reactivex.disposables.Disposable;

public interface MusicPlaylistContract {
    /**
     * @param subscription выполняющаяся задача
     */
    void addDisposable(Disposable subscription);
}
