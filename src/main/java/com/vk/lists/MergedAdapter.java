/*
 * Stacks several adapters into one list, whose positions run through the first adapter's items and
 * then the next's. Each added adapter gets an observer that shifts its change events by the
 * adapter's current offset and passes them on. View types come from a table of (adapter, local
 * type) pairs. Holder creation goes back to the adapter that issued the type, and binding goes to
 * the adapter that owns the position.
 */
package com.vk.lists;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after another as one list. Each (adapter, view type) pair gets its own
 * merged view type on first sight, so merged adapters nest.
 */
public class MergedAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * adapters and observers run in parallel: observer i listens to adapter i.
     */
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /**
     * Parallel to typeLocal: merged view type i stands for adapter typeAdapters[i] with its own
     * type typeLocal[i].
     */
    private final List<RecyclerView.Adapter> typeAdapters = new ArrayList<>();
    private final List<Integer> typeLocal = new ArrayList<>();
    private final List<RecyclerView.AdapterDataObserver> observers = new ArrayList<>();

    public static MergedAdapter of(RecyclerView.Adapter... adapters) {
        MergedAdapter merged = new MergedAdapter();
        for (RecyclerView.Adapter adapter : adapters) {
            merged.addAdapter(adapter);
        }
        return merged;
    }

    public static MergedAdapter create(RecyclerView.Adapter... adapters) {
        return of(adapters);
    }

    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        // The offset is looked up when a change arrives, so it reflects the adapters' counts at
        // that moment.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(offsetOf(adapter) + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(offsetOf(adapter) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is passed on as a full change rather than translated.
                notifyDataSetChanged();
            }
        };
        observers.add(observer);
        adapter.registerAdapterDataObserver(observer);
        // The new rows are announced as a full change.
        notifyDataSetChanged();
    }

    /** Empties each adapter that can be emptied ({@link Clearable}). */
    public void clear() {
        // Sends no notification itself; the rows update only through each adapter's own events.
        for (RecyclerView.Adapter adapter : adapters) {
            if (adapter instanceof Clearable) {
                ((Clearable) adapter).clear();
            }
        }
    }

    public int getAdaptersCount() {
        return adapters.size();
    }

    public RecyclerView.Adapter getAdapterAt(int index) {
        return adapters.get(index);
    }

    /** Takes every adapter out (their rows go). */
    public void removeAllAdapters() {
        for (int i = 0; i < adapters.size(); i++) {
            adapters.get(i).unregisterAdapterDataObserver(observers.get(i));
        }
        adapters.clear();
        observers.clear();
        // Entries are nulled, not removed, so type numbers already issued keep their meaning and
        // new pairs get fresh numbers.
        for (int i = 0; i < typeAdapters.size(); i++) {
            typeAdapters.set(i, null);
        }
        notifyDataSetChanged();
    }

    /** Position of the adapter's first item in the merged list. */
    public int offsetOf(RecyclerView.Adapter adapter) {
        // Sums the counts of the adapters before it. Example: counts 3, 5 and 2 give 8 for the
        // third adapter. Returns -1 when the adapter is not held.
        int offset = 0;
        for (RecyclerView.Adapter a : adapters) {
            if (a == adapter) {
                return offset;
            }
            offset += a.getItemCount();
        }
        return -1;
    }

    public RecyclerView.Adapter getAdapterForPosition(int position) {
        for (RecyclerView.Adapter a : adapters) {
            // Subtracts each adapter's count until the position falls inside one. Example: with
            // counts 3 and 5, position 4 lands in the second adapter at local position 1. Returns
            // null past the end.
            if (position < a.getItemCount()) {
                return a;
            }
            position -= a.getItemCount();
        }
        return null;
    }

    /** The position inside its own adapter of the item at the merged position. */
    public int getAdapterPosition(int position) {
        for (RecyclerView.Adapter a : adapters) {
            if (position < a.getItemCount()) {
                return position;
            }
            position -= a.getItemCount();
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter a : adapters) {
            count += a.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A linear search for the pair; an unseen pair is appended. Example: adapter A's types 0
        // and 1 and adapter B's type 0 become 0, 1 and 2 in first-seen order. A nested
        // MergedAdapter's merged types serve as its local ones.
        RecyclerView.Adapter adapter = getAdapterForPosition(position);
        int local = adapter.getItemViewType(getAdapterPosition(position));
        for (int i = 0; i < typeAdapters.size(); i++) {
            // local is an int, so the boxed entry is unboxed and compared by value.
            if (typeAdapters.get(i) == adapter && typeLocal.get(i) == local) {
                return i;
            }
        }
        typeAdapters.add(adapter);
        typeLocal.add(local);
        return typeAdapters.size() - 1;
    }

    @Override
    public long getItemId(int position) {
        return getAdapterForPosition(position).getItemId(getAdapterPosition(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType must be one that this adapter issued; it maps back to the adapter and its local
        // type.
        return typeAdapters.get(viewType).onCreateViewHolder(parent, typeLocal.get(viewType));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder came from this same adapter, since each view type maps to exactly one
        // adapter.
        getAdapterForPosition(position).onBindViewHolder(holder, getAdapterPosition(position));
    }
}
