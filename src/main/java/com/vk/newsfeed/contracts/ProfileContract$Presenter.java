/*
 * Profile presenter that exposes an Observable of the typed profile and a refresh. WallMode lists
 * the modes ALL, OWNER and ARCHIVE, which the view's setWallMode takes.
 */
package com.vk.newsfeed.contracts;

import com.vtosters.lite.api.ExtendedUserProfile;

import io.reactivex.Observable;

public interface ProfileContract$Presenter<T extends ExtendedUserProfile> extends EntriesListContract {
    Observable<T> getProfileObservable();

    void refreshProfile();

    enum WallMode {
        ALL,
        OWNER,
        ARCHIVE
    }
}
