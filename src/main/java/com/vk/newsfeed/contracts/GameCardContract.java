/*
 * Presenter for a game's card page whose game can be reloaded on request.
 */
package com.vk.newsfeed.contracts;

public interface GameCardContract extends EntriesListContract {

    void reloadGame();

}
