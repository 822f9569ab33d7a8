package com.vk.newsfeed.contracts;

import com.vk.api.apps.AppsGetGamePage$Result;

/**
 * Game card view that shows a game page and reports start or error.
 */
public interface GameCardView extends EntriesListView {

    void showGamePage(AppsGetGamePage$Result page);

    void onGameStarted();

    void onGameError();
}
