/*
 * Presenter for a custom feed that can be reset and reports whether it is enabled.
 */
package com.vk.newsfeed.contracts;

public interface NewsfeedCustomPresenter extends EntriesListContract {

    void onCustomLoaded();

    void resetCustomFeed();

    boolean isCustomFeedEnabled();

}
