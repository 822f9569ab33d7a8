/*
 * Entry list view that also supplies a stream of location updates.
 */
package com.vk.newsfeed.contracts;

import android.location.Location;

import io.reactivex.Observable;

public interface LivePostListContract extends EntriesListView {

    Observable<Location> getLocationUpdates();

}
