/*
 * Shows another adapter's rows unchanged and adds at most one extra row at position
 * wrappedAdapter.getItemCount(). The footer field holds that row's kind, and the showFooter
 * methods choose it. An observer registered in the constructor relays the wrapped adapter's change
 * events, so positions match one for one. View types drive every callback: the providers' types
 * and EMPTY_VIEW_TYPE create and filter footer holders, and every other type goes to the wrapped
 * adapter for creation, binding, recycling and window events. Footer holders are never bound,
 * because the providers build them complete.
 */
package com.vk.lists;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.List;

/**
 * Wraps an adapter and adds one footer row after its items: loading, error (with retry) or the
 * end of the list.
 */
public class PaginatedRecyclerAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * These are the footer kinds kept in the footer field. With FOOTER_NONE the adapter has
     * exactly the wrapped adapter's item count.
     */
    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_ERROR = 2;
    private static final int FOOTER_EMPTY = 3;
    /**
     * This is the view type of the end-of-list row, since the empty provider is never asked for a
     * type. The wrapped adapter must not use this value or either provider's type, or
     * onCreateViewHolder builds a footer holder for its rows.
     */
    private static final int EMPTY_VIEW_TYPE = Integer.MAX_VALUE - 52;

    public final T wrappedAdapter;
    private final FooterErrorViewProvider errorViewProvider;
    private final FooterLoadingViewProvider loadingViewProvider;
    private final FooterEmptyViewProvider emptyViewProvider;
    private final OnRetryClickListener retryClickListener;
    /**
     * Changed only through setFooter, so that every change reaches RecyclerView as a notification.
     */
    private int footer = FOOTER_NONE;

    @SuppressWarnings("unchecked")
    public PaginatedRecyclerAdapter(T adapter, FooterErrorViewProvider errorViewProvider,
                                    FooterLoadingViewProvider loadingViewProvider,
                                    FooterEmptyViewProvider emptyViewProvider,
                                    OnRetryClickListener retryClickListener) {
        this.wrappedAdapter = adapter;
        this.errorViewProvider = errorViewProvider;
        this.loadingViewProvider = loadingViewProvider;
        this.emptyViewProvider = emptyViewProvider;
        this.retryClickListener = retryClickListener;
        // Copies the wrapped adapter's stable-ids setting. It has to happen here, before any
        // RecyclerView observes this adapter, because RecyclerView.Adapter refuses the change once
        // observers are registered.
        setHasStableIds(adapter.hasStableIds());
        // The footer always sits after the last wrapped item, so wrapped positions equal outer
        // positions and each range event is forwarded with the same numbers.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * When no provider exists for the asked kind, each of these methods hides the footer instead.
     * A missing provider therefore never yields a footer row with no view to build.
     */
    public void showFooterLoading() {
        setFooter(loadingViewProvider != null ? FOOTER_LOADING : FOOTER_NONE);
    }

    public void showFooterError() {
        setFooter(errorViewProvider != null ? FOOTER_ERROR : FOOTER_NONE);
    }

    public void showFooterEmpty() {
        setFooter(emptyViewProvider != null ? FOOTER_EMPTY : FOOTER_NONE);
    }

    public void hideFooter() {
        setFooter(FOOTER_NONE);
    }

    public boolean isLoading() {
        return footer == FOOTER_LOADING;
    }

    /**
     * Only the single footer slot is notified. Example with 20 wrapped items: none to loading
     * inserts at 20, loading to error changes 20, and error to none removes 20. Asking for the
     * current kind again notifies nothing.
     */
    private void setFooter(int newFooter) {
        if (footer == newFooter) {
            return;
        }
        int position = wrappedAdapter.getItemCount();
        int old = footer;
        footer = newFooter;
        if (old == FOOTER_NONE) {
            notifyItemInserted(position);
        } else if (newFooter == FOOTER_NONE) {
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    private boolean isFooter(int position) {
        // Example: with 20 wrapped items and a footer, positions 0 to 19 are wrapped rows and 20
        // is the footer. Without a footer, no position counts as the footer.
        return footer != FOOTER_NONE && position == wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount() + (footer != FOOTER_NONE ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            switch (footer) {
                case FOOTER_LOADING:
                    return loadingViewProvider.getViewType();
                case FOOTER_ERROR:
                    return errorViewProvider.getViewType();
                // Only FOOTER_EMPTY reaches this case, because isFooter already excludes
                // FOOTER_NONE.
                default:
                    return EMPTY_VIEW_TYPE;
            }
        }
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The footer has no stable id; wrapped rows keep their own ids.
        return isFooter(position) ? RecyclerView.NO_ID : wrappedAdapter.getItemId(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Footer types are checked before the wrapped adapter is asked. The retry listener is
        // handed only to the error footer.
        if (loadingViewProvider != null && viewType == loadingViewProvider.getViewType()) {
            return loadingViewProvider.createViewHolder(parent.getContext(), parent);
        }
        if (errorViewProvider != null && viewType == errorViewProvider.getViewType()) {
            return errorViewProvider.createViewHolder(parent.getContext(), parent, retryClickListener);
        }
        if (emptyViewProvider != null && viewType == EMPTY_VIEW_TYPE) {
            return emptyViewProvider.createViewHolder(parent.getContext(), parent);
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Footer holders get no binding, because their content is fixed when the provider creates
        // them.
        if (!isFooter(position)) {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!isFooter(position)) {
            wrappedAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // The holder is judged by its view type, not its position, using the same test as
        // isWrappedRow, so footer holders never reach the wrapped adapter.
        int type = holder.getItemViewType();
        if (type != EMPTY_VIEW_TYPE && (loadingViewProvider == null || type != loadingViewProvider.getViewType())
                && (errorViewProvider == null || type != errorViewProvider.getViewType())) {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    /** The wrapped adapter hears when its own rows (not the footer) come on and go off the screen. */
    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        if (isWrappedRow(holder)) {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        if (isWrappedRow(holder)) {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * A holder is a wrapped row unless its type is EMPTY_VIEW_TYPE or the type of a provider that
     * exists. EMPTY_VIEW_TYPE is excluded even when there is no empty provider.
     */
    private boolean isWrappedRow(ViewHolder holder) {
        int type = holder.getItemViewType();
        return type != EMPTY_VIEW_TYPE && (loadingViewProvider == null || type != loadingViewProvider.getViewType())
                && (errorViewProvider == null || type != errorViewProvider.getViewType());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Forwarded unchanged, so the wrapped adapter sees the same RecyclerView that shows this
        // adapter.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
