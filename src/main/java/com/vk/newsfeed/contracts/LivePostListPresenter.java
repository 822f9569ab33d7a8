/*
 * Entry list presenter with an on/off flag for its live state.
 */
package com.vk.newsfeed.contracts;

public interface LivePostListPresenter extends EntriesListContract {

    boolean isLiveActive();

    void setLiveActive(boolean active);

}
