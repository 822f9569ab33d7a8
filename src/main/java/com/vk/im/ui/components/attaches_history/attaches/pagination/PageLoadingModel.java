/*
 * A paged list source: a stream of list items and the current page-state snapshot.
 */
package com.vk.im.ui.components.attaches_history.attaches.pagination;

import com.vk.im.ui.views.adapter_delegate.ListItem;

import io.reactivex.Observable;

import java.util.List;

public interface PageLoadingModel<T, R extends ListItem> {
    Observable<List<R>> observeItems();

    PageLoadingState<R> getState();
}
