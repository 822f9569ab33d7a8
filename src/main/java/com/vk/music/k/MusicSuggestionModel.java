/*
 * Contract for loading suggestion strings, dismissing one, and refreshing.
 */
package com.vk.music.k;

import io.reactivex.Single;

import java.util.List;

public interface MusicSuggestionModel {
    void dismiss(String suggestion);

    Single<List<String>> load();

    void refresh();
}
