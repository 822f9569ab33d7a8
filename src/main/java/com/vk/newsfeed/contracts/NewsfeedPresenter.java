/*
 * Presenter for the main news feed. It pages NewsfeedGet responses and shows them, shows a stories
 * response, exposes a NewsfeedState and toggles stories. It also takes situational suggestions and
 * reports whether it holds one.
 */
package com.vk.newsfeed.contracts;

import com.vk.dto.newsfeed.SituationalSuggest;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.lists.PaginationHelper;
import com.vtosters.lite.api.newsfeed.NewsfeedGet;

public interface NewsfeedPresenter extends EntriesListContract, PaginationHelper.RequestProvider<NewsfeedGet.Response> {
    NewsfeedState getState();

    void setStoriesEnabled(boolean enabled);

    void showNewsfeed(NewsfeedGet.Response items);

    void showStories(GetStoriesResponse response);

    void onSituationalPostLoaded(SituationalSuggest situationalSuggest, boolean refresh);

    boolean hasSuggest();

    final class NewsfeedLoadContractDefaults {
        // Default-argument bridge: bit 2 of the mask means "refresh" was omitted.
        public static void onSituationalPostLoaded$default(NewsfeedPresenter presenter, SituationalSuggest suggest, boolean refresh, int _flags, Object handler) {
            if (handler == null) {
                // An omitted refresh becomes false, so mask 2 with refresh true still passes
                // false. The mask's value-1 bit is not checked, so suggest is always passed as
                // given. Any non-null handler throws.
                presenter.onSituationalPostLoaded(suggest, (_flags & 2) != 0 ? false : refresh);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onSituationalPostLoaded");
        }
    }
}
