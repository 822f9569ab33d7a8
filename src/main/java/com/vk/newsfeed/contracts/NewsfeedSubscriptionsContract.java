/*
 * Subscriptions feed view that is given an int filter to apply.
 */
package com.vk.newsfeed.contracts;

public interface NewsfeedSubscriptionsContract extends EntriesListView {

    void setSubscriptionFilter(int filter);

}
