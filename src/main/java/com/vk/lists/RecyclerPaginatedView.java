/*
 * Implements the paginated view on a RecyclerView inside a SwipeRefreshLayout, which
 * createContentView builds and applyLayout arranges from a Configurator. setAdapter wraps the
 * given adapter in a PaginatedRecyclerAdapter, through which the next-page footer methods act. It
 * also registers an observer that passes count changes to the helper's data observer. The helper's
 * refresh, retry and data listeners are stored in fields and read when each event fires, so they
 * may be set before or after setAdapter. The footer providers, by contrast, are read only when
 * setAdapter runs.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A paginated list on a RecyclerView inside a SwipeRefreshLayout; the adapter set here gets the
 * footer rows (next page loading, error, end) of a PaginatedRecyclerAdapter.
 */
public class RecyclerPaginatedView extends AbstractPaginatedView {

    protected RecyclerView recycler;
    protected SwipeRefreshWrapper swipeRefresh;
    /** Told when the user pulls the list to refresh (read at that moment, so a later one counts). */
    protected Function0<Unit> refreshCallback;
    /**
     * Rebuilt on each setAdapter call and null before the first one, when the footer and clear
     * methods do nothing.
     */
    private PaginatedRecyclerAdapter<RecyclerView.Adapter> paginatedAdapter;
    private FooterLoadingViewProvider footerLoadingViewProvider;
    private FooterErrorViewProvider footerErrorViewProvider;
    private FooterEmptyViewProvider footerEmptyViewProvider;
    private Function0<Unit> loadNextRetryClickListener;
    private Function0<Unit> dataObserver;
    private RecyclerView.AdapterDataObserver adapterObserver;

    public RecyclerPaginatedView(Context context) {
        super(context);
    }

    public RecyclerPaginatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerPaginatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView(Context context, AttributeSet attrs) {
        SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(context);
        recycler = new RecyclerView(context);
        // Gives a vertical list until applyLayout replaces the layout manager.
        recycler.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefresh = new SwipeRefreshWrapper(swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(() -> {
            if (refreshCallback != null) {
                refreshCallback.invoke();
            }
        });
        // Pull-to-refresh starts switched off; setSwipeRefreshEnabled turns it on.
        swipeRefreshLayout.setEnabled(false);
        return swipeRefreshLayout;
    }

    @Override
    protected void applyLayout(Configurator configurator) {
        RecyclerView.LayoutManager layoutManager;
        if (configurator.layoutType == LayoutType.GRID) {
            // The measured width is read at this moment, so it is 0 before the first measure.
            // Example: a provider that returns 0 still yields one span.
            int spanCount = configurator.spanCountProvider != null
                    ? configurator.spanCountProvider.getSpanCount(getMeasuredWidth())
                    : configurator.spanCount;
            GridLayoutManager grid = new GridLayoutManager(getContext(), Math.max(1, spanCount), configurator.orientation, false);
            if (configurator.spanSizeLookup != null) {
                grid.setSpanSizeLookup(configurator.spanSizeLookup);
            }
            layoutManager = grid;
        } else {
            layoutManager = new LinearLayoutManager(getContext(), configurator.orientation, false);
        }
        recycler.setLayoutManager(layoutManager);
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh.layout;
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        swipeRefresh.layout.setEnabled(enabled);
    }

    public void setFooterLoadingViewProvider(FooterLoadingViewProvider provider) {
        this.footerLoadingViewProvider = provider;
    }

    public void setFooterErrorViewProvider(FooterErrorViewProvider provider) {
        this.footerErrorViewProvider = provider;
    }

    public void setFooterEmptyViewProvider(FooterEmptyViewProvider provider) {
        this.footerEmptyViewProvider = provider;
    }

    /** The adapter, when it tells the pagination helper whether the list is empty. */
    public PaginationHelper.PaginationListener getDataInfoProvider() {
        // Only the wrapped adapter is checked, not its wrapper. The result is null before
        // setAdapter.
        RecyclerView.Adapter adapter = paginatedAdapter != null ? paginatedAdapter.wrappedAdapter : null;
        return adapter instanceof PaginationHelper.PaginationListener ? (PaginationHelper.PaginationListener) adapter : null;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Detaches the previous wrapped adapter, so its changes no longer reach the data observer.
        if (paginatedAdapter != null && adapterObserver != null) {
            paginatedAdapter.wrappedAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        // The providers are read only now. Error and loading fall back to defaults; with no empty
        // provider, showNextPageEmpty just hides the footer.
        paginatedAdapter = new PaginatedRecyclerAdapter<>(adapter,
                footerErrorViewProvider != null ? footerErrorViewProvider : FooterErrorViewProvider.defaultProvider,
                footerLoadingViewProvider != null ? footerLoadingViewProvider : FooterLoadingViewProvider.defaultProvider,
                footerEmptyViewProvider,
                () -> {
                    // The retry listener is looked up at click time, so one set after setAdapter
                    // still takes effect.
                    if (loadNextRetryClickListener != null) {
                        loadNextRetryClickListener.invoke();
                    }
                });
        // Only full changes, inserts and removals reach the data observer, since these are the
        // events that change the item count. Range changes and moves fall to the base class's
        // empty methods.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (dataObserver != null) {
                    dataObserver.invoke();
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        };
        // Registered on the wrapped adapter directly, separately from the wrapper's own relaying
        // observer.
        adapter.registerAdapterDataObserver(adapterObserver);
        recycler.setAdapter(paginatedAdapter);
    }

    @Override
    public void showNextPageLoading() {
        if (paginatedAdapter != null) {
            paginatedAdapter.showFooterLoading();
        }
    }

    @Override
    public void showNextPageError() {
        if (paginatedAdapter != null) {
            paginatedAdapter.showFooterError();
        }
    }

    @Override
    public void showNextPageEmpty() {
        if (paginatedAdapter != null) {
            paginatedAdapter.showFooterEmpty();
        }
    }

    @Override
    public void showRefreshing() {
        super.showRefreshing();
        swipeRefresh.layout.setRefreshing(true);
    }

    @Override
    public void hideRefreshing() {
        swipeRefresh.layout.setRefreshing(false);
    }

    @Override
    public void clear() {
        if (paginatedAdapter != null) {
            // The footer is removed first. Only adapters that implement Clearable then lose their
            // items.
            paginatedAdapter.hideFooter();
            if (paginatedAdapter.wrappedAdapter instanceof Clearable) {
                ((Clearable) paginatedAdapter.wrappedAdapter).clear();
            }
        }
    }

    @Override
    public void addOnScrollListener(PagingOnScrollListener listener) {
        // Each call adds a new wrapper around the given listener.
        recycler.addOnScrollListener(new PagingOnScrollListenerWrapper(listener));
    }

    @Override
    public void removeOnScrollListener(PagingOnScrollListener listener) {
        recycler.removeOnScrollListener(new PagingOnScrollListenerWrapper(listener));
    }

    @Override
    public void setDataObserver(Function0<Unit> observer) {
        this.dataObserver = observer;
    }

    @Override
    public void setOnRefreshListener(Function0<Unit> listener) {
        refreshCallback = listener;
    }

    @Override
    public void setOnLoadNextRetryClickListener(Function0<Unit> listener) {
        this.loadNextRetryClickListener = listener;
    }

    /** The pull-to-refresh layout around the list. */
    public static class SwipeRefreshWrapper {
        /**
         * Package-visible, so this view reaches the layout directly to enable it and to show or
         * stop the spinner.
         */
        final SwipeRefreshLayout layout;

        public SwipeRefreshWrapper(SwipeRefreshLayout layout) {
            this.layout = layout;
        }

        public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
            layout.setOnRefreshListener(listener);
        }
    }
}
