/*
 * Search view that is also given its query and its empty-results text.
 */
package com.vk.newsfeed.contracts;

public interface GlobalSearchContract extends NewsSearchContract {

    void setQuery(CharSequence query);

    void setEmptyText(CharSequence emptyText);

}
