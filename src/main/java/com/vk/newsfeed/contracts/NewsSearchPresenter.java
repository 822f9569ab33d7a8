/*
 * Presenter for news search. It holds the query, pages NewsfeedSearch results of news entries, and
 * keeps a separate data set of StoryElongatedData items.
 */
package com.vk.newsfeed.contracts;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.lists.ListDataSet;
import com.vk.lists.PaginationHelper;
import com.vk.search.stories.StoryElongatedData;
import com.vtosters.lite.api.newsfeed.NewsfeedSearch;

public interface NewsSearchPresenter extends EntriesListContract, PaginationHelper.RequestProvider<NewsfeedSearch.List<NewsEntry>> {

    void setSearchQuery(String value);

    String getQuery();

    ListDataSet<StoryElongatedData> getSearchItems();

}
