/*
 * Presenter for a comment post list that also supplies paged requests for news entries.
 */
package com.vk.newsfeed.contracts;

import com.vk.dto.common.data.VKFromList;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.lists.PaginationHelper;

public interface CommentsPostListContract extends EntriesListContract, PaginationHelper.RequestProvider<VKFromList<NewsEntry>> {}
