/*
 * An immutable snapshot of a paged list: the loaded items plus flags for more pages, a refresh in
 * progress and a failure, made serializable through Serializer's stream adapter. Subclasses
 * implement copyState to build a changed copy. copyStateWithDefaults nulls each argument whose
 * mask bit is set and then delegates to copyState.
 */
package com.vk.im.ui.components.attaches_history.attaches.pagination;

import com.vk.core.serialize.Serializer;

import java.util.List;

public abstract class PageLoadingState<T> extends Serializer.StreamParcelableAdapter {
    private final List<T> items;
    private final boolean hasMore;

    private final boolean refreshing;

    private final boolean failed;

    public PageLoadingState(List<? extends T> items, boolean hasMore, boolean refreshing, boolean failed) {
        // An unchecked cast that keeps the same list reference, so changes the caller later makes
        // to that list show through getItems.
        this.items = (List<T>) items;
        this.hasMore = hasMore;
        this.refreshing = refreshing;
        this.failed = failed;
    }

    // Bits of mask mark arguments that take their default (null) value
    public static PageLoadingState copyStateWithDefaults(PageLoadingState state, List items, Boolean hasMore,
            Boolean refreshing, Boolean failed, int mask, Object handler) {
        // Example: mask 5 (bits 1 and 4) nulls items and refreshing but passes hasMore and failed
        // as given. Any non-null handler throws instead.
        if (handler == null) {
            if ((mask & 1) != 0) {
                items = null;
            }
            if ((mask & 2) != 0) {
                hasMore = null;
            }
            if ((mask & 4) != 0) {
                refreshing = null;
            }
            if ((mask & 8) != 0) {
                failed = null;
            }
            return state.copyState(items, hasMore, refreshing, failed);
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: copyState");
    }

    /**
     * The arguments are nullable, and what a null means is left to each subclass.
     */
    public abstract PageLoadingState<T> copyState(
            List<?> items,
            Boolean hasMore,
            Boolean refreshing,
            Boolean failed
    );

    public List<T> getItems() {
        return items;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    public boolean getFailed() {
        return failed;
    }
}
