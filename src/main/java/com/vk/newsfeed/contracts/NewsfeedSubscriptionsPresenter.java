/*
 * Presenter for the subscriptions feed that adds nothing to the shared entry-list contract.
 */
package com.vk.newsfeed.contracts;

public interface NewsfeedSubscriptionsPresenter extends EntriesListContract {}
