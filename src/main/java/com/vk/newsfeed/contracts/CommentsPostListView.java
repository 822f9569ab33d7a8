/*
 * View side of a comment post list, which is also a ScrolledToTop.
 */
package com.vk.newsfeed.contracts;

import com.vk.navigation.ScrolledToTop;

public interface CommentsPostListView extends EntriesListView, ScrolledToTop {}
