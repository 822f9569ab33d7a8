/*
 * Drives a paged list through a bound Callbacks view and one of two loader kinds: a PageLoader
 * asked by offset, or a RequestProvider asked by a nextFrom cursor. The factory methods set
 * exactly one of them. reload and loadNext reset or read the paging state and ask the loader for
 * an Observable. handle then adds main-thread delivery and state hooks to it and gives it back to
 * the loader's onNewData to subscribe. After each page, and after each data change while idle,
 * showDataState turns emptiness and hasMore into the view's empty, list and footer states. A
 * generation counter, bumped by reload and unbind, silences the hooks of superseded requests.
 */
package com.vk.lists;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Loads a list page by page: the first page on reload, the next one when the list is scrolled
 * near its end. The loader makes the requests and consumes the results; the helper drives the
 * view's states (loading, list, empty, error) and the footer.
 */
public class PaginationHelper implements PagingOnScrollListener {

    /** What the helper asks of the list's data: whether nothing is shown yet. */
    public interface PaginationListener {
        /**
         * Returns true when nothing is shown. The helper then uses the full-screen loading, empty
         * and error states instead of the footer.
         */
        boolean isEmpty();

        default boolean isLoading() {
            return false;
        }

        default boolean hasError() {
            return false;
        }
    }

    /** Loads pages by offset. */
    public interface PageLoader<T> {
        /**
         * Receives the offset where the page starts. Returning null means nothing is requested and
         * the loading flag stays as it was.
         */
        Observable<T> loadNext(int offset, PaginationHelper helper);

        Observable<T> reload(PaginationHelper helper, boolean isPullToRefresh);

        /** Subscribes to a page request; called with isReload for the first page. */
        void onNewData(Observable<T> observable, boolean isReload, PaginationHelper helper);
    }

    /** Loads pages by the cursor ("next from") that the previous page gave. */
    public interface RequestProvider<T> {
        /**
         * Receives the cursor last passed to setNextFrom or the builder; it is null right after a
         * reload until the provider sets one.
         */
        Observable<T> loadNext(String nextFrom, PaginationHelper helper);

        Observable<T> reload(PaginationHelper helper, boolean isPullToRefresh);

        void onNewData(Observable<T> observable, boolean isReload, PaginationHelper helper);
    }

    /** The view that a helper drives. */
    public interface Callbacks {
        default void showLoading() {
        }

        void showList();

        void showEmpty(EmptyViewConfiguration configuration);

        void showError(Throwable e, ErrorViewConfiguration configuration);

        void showNextPageLoading();

        void showNextPageError();

        void showNextPageEmpty();

        void showRefreshing();

        void hideRefreshing();

        void clear();

        void addOnScrollListener(PagingOnScrollListener listener);

        void removeOnScrollListener(PagingOnScrollListener listener);

        void setDataObserver(Function0<Unit> observer);

        void setOnRefreshListener(Function0<Unit> listener);

        void setOnReloadRetryClickListener(Function0<Unit> listener);

        void setOnLoadNextRetryClickListener(Function0<Unit> listener);
    }

    public static class Builder {
        private final PageLoader<?> pageLoader;
        private final RequestProvider<?> requestProvider;
        /**
         * Defaults: 30 items per page, a first page as large as the others, loading that starts 5
         * items before the end, and a first load on bind.
         */
        private int pageSize = 30;
        private int initialPageSize = 0;
        private int preloadCount = 5;
        private ErrorViewConfiguration errorViewConfiguration;
        public PaginationListener dataInfoProvider;
        private PreloadCallback preloadCallback;
        private boolean reloadOnBind = true;
        private String nextFrom;

        Builder(PageLoader<?> pageLoader, RequestProvider<?> requestProvider) {
            this.pageLoader = pageLoader;
            this.requestProvider = requestProvider;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /** Size of the first page; the page size when not set. */
        public Builder setInitialPageSize(int initialPageSize) {
            this.initialPageSize = initialPageSize;
            return this;
        }

        /** How many items before the end of the list the next page starts loading. */
        public Builder setPreloadCount(int preloadCount) {
            this.preloadCount = preloadCount;
            return this;
        }

        public Builder setErrorViewConfiguration(ErrorViewConfiguration configuration) {
            this.errorViewConfiguration = configuration;
            return this;
        }

        /** Told of the last row shown as the list scrolls, to fetch what the rows below will need. */
        public Builder setPreloadCallback(PreloadCallback preloadCallback) {
            this.preloadCallback = preloadCallback;
            return this;
        }

        /** Whether binding the view loads the first page; false when the list already has it. */
        public Builder setReloadOnBind(boolean reloadOnBind) {
            this.reloadOnBind = reloadOnBind;
            return this;
        }

        /** Where the next page starts, for a list that already has its first page. */
        public Builder setNextFrom(String nextFrom) {
            this.nextFrom = nextFrom;
            return this;
        }

        /** The list's items: the helper tells from them whether the list is empty. */
        public Builder setDataSet(ListDataSet<?> dataSet) {
            // The lambda reads the size on every check, so later changes to the data set count.
            this.dataInfoProvider = () -> dataSet.size() == 0;
            return this;
        }

        public Builder setDataInfoProvider(PaginationListener dataInfoProvider) {
            this.dataInfoProvider = dataInfoProvider;
            return this;
        }

        public PaginationHelper build() {
            return new PaginationHelper(this);
        }

        /** Builds the helper, binds it to the view and loads the first page. */
        public PaginationHelper buildAndBindDelegate(Callbacks view) {
            PaginationHelper helper = build();
            // bind loads the first page right away when reloadOnBind is true, so the loader must
            // be ready before this call.
            helper.bind(view);
            return helper;
        }
    }

    public static Builder createWithOffset(PageLoader<?> pageLoader) {
        return new Builder(pageLoader, null);
    }

    public static Builder createWithStartFrom(RequestProvider<?> requestProvider) {
        return new Builder(null, requestProvider);
    }

    /**
     * Building through the factory methods leaves exactly one of these non-null. Every call uses
     * pageLoader when it is present.
     */
    private final PageLoader<Object> pageLoader;
    private final RequestProvider<Object> requestProvider;
    private final int pageSize;
    private final int initialPageSize;
    private final int preloadCount;
    private final ErrorViewConfiguration errorViewConfiguration;
    private final PaginationListener dataInfoProvider;
    private final PreloadCallback preloadCallback;
    private Callbacks view;

    /**
     * This is the paging position for offset loaders. It moves forward by one requested page after
     * each delivered page, unless the loader has set it itself.
     */
    private int offset;
    /**
     * Holds the size of the page being asked for. Loaders read it through getPageSize while
     * loadNext or reload calls them.
     */
    private int requestedPageSize;
    private String nextFrom;
    /**
     * Cleared when setNextFrom gets no cursor, or through setHasMore and setCanLoadMore. Set to
     * true again on reload.
     */
    private boolean hasMore = true;
    private final boolean reloadOnBind;
    /**
     * True from the start of a request until its first item or its error, or as set by setLoading.
     * It blocks loadNext and scroll-triggered loads.
     */
    private boolean loading;
    /**
     * Set when a page fails while the list has items. It stops scroll-triggered loading and keeps
     * the error footer until the next request starts.
     */
    private boolean nextPageFailed;
    /**
     * Stays -1 until a loader sets it; the helper itself only stores the value.
     */
    private int totalCount = -1;
    /**
     * Incremented by reload and unbind. A request's hooks act only while this still equals the
     * value captured when the request started.
     */
    private int generation;

    @SuppressWarnings("unchecked")
    private PaginationHelper(Builder builder) {
        pageLoader = (PageLoader<Object>) builder.pageLoader;
        requestProvider = (RequestProvider<Object>) builder.requestProvider;
        pageSize = builder.pageSize;
        // Example: pageSize 30 with initialPageSize 0 gives a first page of 30; with
        // initialPageSize 10 the first page is 10.
        initialPageSize = builder.initialPageSize > 0 ? builder.initialPageSize : builder.pageSize;
        preloadCount = builder.preloadCount;
        errorViewConfiguration = builder.errorViewConfiguration;
        dataInfoProvider = builder.dataInfoProvider;
        preloadCallback = builder.preloadCallback;
        reloadOnBind = builder.reloadOnBind;
        nextFrom = builder.nextFrom;
        requestedPageSize = initialPageSize;
    }

    public void bind(Callbacks view) {
        // Every listener is a lambda over this helper, so the view may call them at any time after
        // bind.
        this.view = view;
        view.setOnRefreshListener(() -> {
            reload(true);
            return Unit.INSTANCE;
        });
        view.setOnReloadRetryClickListener(() -> {
            reload();
            return Unit.INSTANCE;
        });
        view.setOnLoadNextRetryClickListener(() -> {
            loadNext();
            return Unit.INSTANCE;
        });
        // While a request runs, its own result hook sets the state, so data changes are shown here
        // only when the helper is idle.
        view.setDataObserver(() -> {
            if (!loading) {
                showDataState();
            }
            return Unit.INSTANCE;
        });
        view.addOnScrollListener(this);
        if (reloadOnBind) {
            // Without reloadOnBind the list keeps the data it already has. Paging then continues
            // from the builder's nextFrom, or from offset 0.
            reload();
        }
    }

    public void unbind() {
        if (view != null) {
            view.removeOnScrollListener(this);
            view = null;
        }
        // Silences the hooks of any request still running, and clears loading so that a later bind
        // can load again.
        generation++;
        loading = false;
    }

    public void reload() {
        reload(false);
    }

    /** Loads the first page again; the loader replaces the list with it. */
    public void reload(boolean isPullToRefresh) {
        // Bumping the generation first drops the hooks of any earlier request still under way, so
        // its late page cannot move the offset or the state. reload does not check loading, so it
        // always starts a request.
        generation++;
        offset = 0;
        nextFrom = null;
        hasMore = true;
        requestedPageSize = initialPageSize;
        if (view != null) {
            // A pull shows the refresh spinner. Otherwise the full-screen loading state appears
            // only when the list is empty, so existing items stay visible.
            if (isPullToRefresh) {
                view.showRefreshing();
            } else if (isEmptyList()) {
                view.showLoading();
            }
        }
        Observable<Object> request = pageLoader != null
                ? pageLoader.reload(this, isPullToRefresh)
                : requestProvider.reload(this, isPullToRefresh);
        handle(request, true);
    }

    /** Loads the page after the ones already loaded, unless one is loading or none is left. */
    public void loadNext() {
        // nextPageFailed is not checked here, so the footer's retry still reaches this method
        // after a failure, while scrolling does not.
        if (loading || !hasMore) {
            return;
        }
        // An empty list asks for the first-page size, for example 10, even through loadNext. A
        // list with items asks for the regular size, for example 30.
        requestedPageSize = isEmptyList() ? initialPageSize : pageSize;
        if (view != null) {
            view.showNextPageLoading();
        }
        Observable<Object> request = pageLoader != null
                ? pageLoader.loadNext(offset, this)
                : requestProvider.loadNext(nextFrom, this);
        handle(request, false);
    }

    private void handle(Observable<Object> request, boolean isReload) {
        // A null request leaves loading and the failure mark untouched, so another load can be
        // asked for.
        if (request == null) {
            return;
        }
        loading = true;
        nextPageFailed = false;
        // These values are captured now, so the hooks compare against the state at request time,
        // not at delivery.
        final int requestGeneration = generation;
        final int requestOffset = offset;
        final int requestSize = requestedPageSize;
        // The loaders' requests run off the main thread; their pages and the list's states are
        // delivered on it, since the callbacks update views.
        Observable<Object> observed = request
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterNext(result -> {
                    // doAfterNext runs after the loader's own subscriber has taken each page, so
                    // emptiness and the cursor already include that page when showDataState runs.
                    // A stale generation skips everything.
                    if (requestGeneration != generation) {
                        return;
                    }
                    // The loader may move the offset itself; otherwise it moves by one page.
                    if (offset == requestOffset) {
                        offset = requestOffset + requestSize;
                    }
                    loading = false;
                    showDataState();
                })
                .doOnError(error -> {
                    if (requestGeneration != generation) {
                        return;
                    }
                    // Loading is cleared even when no view is bound, so later loads are not
                    // blocked.
                    loading = false;
                    if (view == null) {
                        return;
                    }
                    view.hideRefreshing();
                    // An empty list gets the full-screen error with the configured error view. A
                    // list with items keeps them and shows the error footer instead. Without a
                    // data info provider the list never counts as empty, so errors always go to
                    // the footer.
                    if (isEmptyList()) {
                        view.showError(error, errorViewConfiguration);
                    } else {
                        nextPageFailed = true;
                        view.showNextPageError();
                    }
                });
        if (pageLoader != null) {
            pageLoader.onNewData(observed, isReload, this);
        } else {
            requestProvider.onNewData(observed, isReload, this);
        }
    }

    /**
     * The footer is chosen in this order: the failure mark shows the error footer, otherwise more
     * pages show the loading footer, and otherwise the end footer is shown.
     */
    private void showDataState() {
        if (view == null) {
            return;
        }
        view.hideRefreshing();
        if (isEmptyList()) {
            view.showEmpty(null);
            return;
        }
        view.showList();
        if (nextPageFailed) {
            view.showNextPageError();
        } else if (hasMore) {
            view.showNextPageLoading();
        } else {
            view.showNextPageEmpty();
        }
    }

    private boolean isEmptyList() {
        // With no provider this is always false, so the helper treats the list as having items.
        return dataInfoProvider != null && dataInfoProvider.isEmpty();
    }

    @Override
    public void onScrollStateChanged(int newState) {
    }

    @Override
    public void onScrolled(int itemCount, int firstVisiblePosition, int lastVisiblePosition, int dx, int dy) {
        // Example: 40 items, last visible position 30 and preloadCount 5 give onPreload(35). A
        // last visible position of 37 is clamped to 39, the last item.
        if (preloadCallback != null && lastVisiblePosition >= 0) {
            preloadCallback.onPreload(Math.min(itemCount - 1, lastVisiblePosition + preloadCount));
        }
        // Fires once the last visible position is within preloadCount of the end: with 40 items
        // and preloadCount 5, at position 34 or later. A failed page blocks this until a retry or
        // a reload clears the mark.
        if (!loading && hasMore && !nextPageFailed && itemCount > 0
                && lastVisiblePosition >= itemCount - 1 - preloadCount) {
            loadNext();
        }
    }

    public int getPageSize() {
        // Returns the size chosen for the current request, which for the first page may differ
        // from the builder's page size.
        return requestedPageSize;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        // When a loader moves the offset here while handling a page, the result hook keeps that
        // value.
        this.offset = offset;
    }

    public String getNextFrom() {
        return nextFrom;
    }

    /** The cursor of the next page; an empty one means the last page was loaded. */
    public void setNextFrom(String nextFrom) {
        this.nextFrom = nextFrom;
        // A null or empty cursor stops paging.
        hasMore = nextFrom != null && !nextFrom.isEmpty();
    }

    public boolean hasMore() {
        return hasMore;
    }

    /** Whether pages after the loaded ones may be asked for (the same switch as setHasMore). */
    public void setCanLoadMore(boolean canLoadMore) {
        hasMore = canLoadMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** Marks a page load the provider runs itself (a timed refresh) as under way, or done; no other page is asked for meanwhile. */
    public void setLoading(boolean loading) {
        // Setting it to false unblocks loadNext, but it does not touch the failure mark or the
        // view.
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
