package com.vk.newsfeed.contracts;

import com.vk.api.apps.AppsGetGamePage;

/**
 * Game card view that shows a game page and reports start or error.
 */
public interface GameCardView extends EntriesListView {

    void showGamePage(AppsGetGamePage.Response page);

    void onGameStarted();

    void onGameError();

    /** The page's wall is loaded (or failed): the loading shown over it goes. */
    void startHidingRequest();
}
