/*
 * Mixes header rows into a data list: each placed header is a null placeholder in the data set
 * plus an entry mapping that position to the header. Headers pick their slots through
 * matchesFirst, matchesLast and matchesBetween; updateHeaders clears the placeholders in a range
 * and places each header again at most once. An observer reruns this near every change, and the
 * id, view-type, bind and create calls send null positions to headers and all others to the
 * subclass's data methods.
 */
package com.vk.lists;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderAdapter<T> extends SimpleAdapter<T, ViewHolder> {

	/**
	 * Positions rechecked on each side of a changed range, since a header's slot depends on its
	 * neighbours; two items inserted at 30 recheck 20 to 42 before clamping.
	 */
	private static final int HEADERS_WINDOW_SPAN = 10;

	/**
	 * Every registered header; updateHeaders copies it into pendingHeaders and drops each header
	 * from the copy once it is placed.
	 */
	private final ArrayList<HeaderItem<T>> headers = new ArrayList<HeaderItem<T>>();

	private final SparseArray<HeaderItem<T>> headersByPosition = new SparseArray<HeaderItem<T>>();

	private final ArrayList<HeaderItem<T>> pendingHeaders = new ArrayList<HeaderItem<T>>();

	/**
	 * Set while updateHeaders runs; any call arriving meanwhile returns at once.
	 */
	private boolean updating = false;

	public HeaderAdapter() {
		super();
		registerAdapterDataObserver(dataObserver);
	}

	public HeaderAdapter(ListDataSet<T> dataSet) {
		super(dataSet);
		registerAdapterDataObserver(dataObserver);
	}

	public HeaderAdapter(ListDataSet<T> dataSet, boolean isHasStableIds) {
		super(dataSet);
		setHasStableIds(isHasStableIds);
		registerAdapterDataObserver(dataObserver);
	}

	/**
	 * Full changes and moves recheck the whole list; range changes, inserts and removals recheck
	 * only the range widened by the window.
	 */
	private final AdapterDataObserver dataObserver = new AdapterDataObserver() {

		@Override
		public void onChanged() {
			invalidateHeaders();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			updateHeadersInRange(
					positionStart - HEADERS_WINDOW_SPAN,
					positionStart + itemCount + HEADERS_WINDOW_SPAN
			);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			updateHeadersInRange(
					positionStart - HEADERS_WINDOW_SPAN,
					positionStart + itemCount + HEADERS_WINDOW_SPAN
			);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			invalidateHeaders();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			updateHeadersInRange(
					positionStart - HEADERS_WINDOW_SPAN,
					positionStart + itemCount + HEADERS_WINDOW_SPAN
			);
		}
	};

	/**
	 * A header equal to one already registered is ignored. The recheck is not forced, so it does
	 * nothing while size() is zero.
	 */
	public void addHeader(HeaderItem<T> header) {
		if(!headers.contains(header)) {
			headers.add(header);
			invalidateHeaders();
		}
	}

	/**
	 * Forced, because if this was the last header, the unforced check would return early and leave
	 * its placeholder in the data set.
	 */
	public void removeHeader(HeaderItem<T> header) {
		if(headers.remove(header)) {
			updateAllHeaders(true);
		}
	}

	public final void updateAllHeaders(boolean force) {
		updateHeaders(0, dataSet.size(), force);
	}

	public final void updateHeadersInRange(int start, int end) {
		updateHeaders(start, end, false);
	}

	/**
	 * A non-null item is data; a null position takes the id of the header placed there, or -1.
	 */
	@Override
	public final long getItemId(int position) {
		if(getItemAt(position) != null) {
			return getDataItemId(position);
		}
		HeaderItem<T> header = headersByPosition.get(position);
		if(header != null) {
			return header.getItemId();
		}
		return -1;
	}

	@Override
	public final int getItemViewType(int position) {
		if(getItemAt(position) != null) {
			return getDataItemViewType(position);
		}
		HeaderItem<T> header = headersByPosition.get(position);
		if(header != null) {
			return header.getViewType();
		}
		return Integer.MAX_VALUE;
	}

	public void onHeadersUpdated() {}

	public final void invalidateHeaders() {
		updateHeadersInRange(0, dataSet.size());
	}

	@Override
	public final void onBindViewHolder(ViewHolder holder, int position) {
		if(getItemAt(position) != null) {
			bindDataViewHolder(holder, position);
		} else {
			HeaderItem<T> header = headersByPosition.get(position);
			if(header != null) {
				header.bindViewHolder(holder, position);
			}
		}
	}

	/**
	 * Only placed headers are searched, and a view type shared with data rows would give data rows
	 * a header holder, so header and data view types must differ.
	 */
	@Override
	public final ViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
		for(int i = 0; i < headersByPosition.size(); i++) {
			HeaderItem<T> header = headersByPosition.valueAt(i);
			if(header.getViewType() == viewType) {
				return header.createViewHolder(p);
			}
		}
		return createDataViewHolder(p, viewType);
	}

	public abstract void bindDataViewHolder(ViewHolder holder, int position);

	public long getDataItemId(int position) {
		return -1;
	}

	public abstract int getDataItemViewType(int position);

	public abstract ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

	public static abstract class HeaderItem<T> {

		public abstract boolean matchesLast(T lastItem);
		public abstract boolean matchesFirst(T firstItem);
		public abstract boolean matchesBetween(T backItem,
                                               T frontItem,
                                               int backPosition,
                                               int frontPosition);

		public long getItemId() {
			return -1;
		}

		public abstract int getViewType();

		public abstract ViewHolder createViewHolder(ViewGroup parent);

		public abstract void bindViewHolder(ViewHolder holder, int position);
	}

	private static <T> HeaderItem<T> removeMatchingLast(ArrayList<HeaderItem<T>> headers, T item) {
		for(int i = 0; i < headers.size(); i++) {
			if(headers.get(i).matchesLast(item)) {
				return headers.remove(i);
			}
		}
		return null;
	}

	private static <T> HeaderItem<T> removeMatchingFirst(ArrayList<HeaderItem<T>> headers, T item) {
		for(int i = 0; i < headers.size(); i++) {
			if(headers.get(i).matchesFirst(item)) {
				return headers.remove(i);
			}
		}
		return null;
	}

	private static <T> HeaderItem<T> removeMatchingBetween(ArrayList<HeaderItem<T>> headers,
                                                           T backItem, T frontItem,
                                                           int backPosition, int frontPosition) {
		for(int i = 0; i < headers.size(); i++) {
			if(headers.get(i).matchesBetween(backItem, frontItem, backPosition, frontPosition)) {
				return headers.remove(i);
			}
		}
		return null;
	}

	/**
	 * Builds a new array rather than rekeying in place, where one move could overwrite another
	 * key; keys 2 and 5, from 3, delta 1, become 2 and 6.
	 */
	private void shiftHeaderPositions(int from, int delta) {
		SparseArray<HeaderItem<T>> shifted = new SparseArray<HeaderItem<T>>();
		for(int k = 0; k < headersByPosition.size(); k++) {
			int key = headersByPosition.keyAt(k);
			shifted.put(key >= from ? key + delta : key, headersByPosition.valueAt(k));
		}
		headersByPosition.clear();
		for(int k = 0; k < shifted.size(); k++) {
			headersByPosition.put(shifted.keyAt(k), shifted.valueAt(k));
		}
	}

	public final void updateHeaders(int start, int end, boolean force) {

		if(updating) {
			return;
		}

		if(!force && (headers.size() == 0 || size() == 0)) {
			return;
		}

		updating = true;

		List<T> items = dataSet.getItems();

		if(start < 0) {
			start = 0;
		}
		if(end > items.size()) {
			end = items.size();
		}

		pendingHeaders.clear();
		pendingHeaders.addAll(headers);

		// null items are header placeholders: drop those in range, keep the rest in place
		int itemsCount = items.size();
		// Walks backwards so removing a placeholder leaves the lower, unvisited indices unchanged,
		// and lowers end so the range still covers the same items. A placeholder outside the range
		// keeps its header, which is dropped from pendingHeaders so it is not placed twice.
		for(int i = itemsCount - 1; i >= 0; i--) {

			if(items.get(i) == null) {

				if(i <= end && i >= start) {

					end--;
					dataSet.removeAt(i);
					headersByPosition.remove(i);
					shiftHeaderPositions(i + 1, -1);

				} else {

					pendingHeaders.remove(headersByPosition.get(i));
				}
			}
		}

		// i may reach items.size(), the slot after the last item, where matchesLast applies; slot
		// 0 uses matchesFirst, with null on an empty list. The first pending header that matches
		// is taken. For items a, b and one header matching a as first, it is placed at 0, giving
		// null, a, b.
		for(int i = start; i <= end && i <= items.size() && pendingHeaders.size() > 0; i++) {

			HeaderItem<T> header = null;

			if(i == 0) {

				header = removeMatchingFirst(pendingHeaders, (i < items.size()) ? items.get(i) : null);
				if(header == null) {
					continue;
				}

			} else if(i == items.size()) {

				header = removeMatchingLast(pendingHeaders, (i > 0) ? items.get(i - 1) : null);
				if(header == null) {
					continue;
				}

			} else {

				int backPosition;
				T backItem;
				if(i > 0) {
					backPosition = i - 1;
					backItem = items.get(backPosition);
				} else {
					backPosition = -1;
					backItem = null;
				}

				int frontPosition;
				T frontItem;
				if(i < items.size()) {
					frontPosition = i;
					frontItem = items.get(frontPosition);
				} else {
					frontPosition = -1;
					frontItem = null;
				}

				header = removeMatchingBetween(
						pendingHeaders, backItem, frontItem, backPosition, frontPosition
				);
				if(header == null) {
					continue;
				}
			}

			// Shifting first moves a header already at i to i + 1 before the new one takes i; end
			// grows to cover the inserted placeholder.
			shiftHeaderPositions(i, 1);
			headersByPosition.put(i, header);
			dataSet.insert(i, null);
			end++;
		}

		onHeadersUpdated();
		updating = false;
	}
}
