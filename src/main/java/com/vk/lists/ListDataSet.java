/*
 * An ArrayList-backed list that sends a change notification naming the positions touched after
 * each edit. Single-item searches use ListsUtil.indexOfFirst and act only on the first match,
 * while updateIf acts on every match. Reads never notify.
 */
package com.vk.lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class ListDataSet<E> extends BaseListDataSet<E> {

    /**
     * Public and returned as is by getItems, so edits made on it directly send no notification.
     */
    public final ArrayList<E> items;

    public ListDataSet() {
        items = new ArrayList<>();
    }

    @Override
    public List<E> getItems() {
        return items;
    }

    @Override
    public boolean contains(E item) {
        return items.contains(item);
    }

    @Override
    public void clear() {
        items.clear();
        notifyChanged();
    }

    @Override
    public void appendAll(List<E> newItems) {
        // Inserts at the current size, so it notifies one inserted range starting at the old end.
        insertAll(items.size(), newItems);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void insert(int position, E item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public void insertAll(int position, List<E> newItems) {
        items.addAll(position, newItems);
        notifyItemRangeInserted(position, newItems.size());
    }

    /**
     * Overwrites existing slots only; each position + i must be below the size, since
     * ArrayList.set throws otherwise.
     */
    @Override
    public void setRange(int position, List<E> newItems) {
        int i = 0;
        for (E item : newItems) {
            items.set(position + i, item);
            i++;
        }
        notifyItemRangeChanged(position, newItems.size());
    }

    @Override
    public void set(int position, E item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Replaces only the first item the filter matches; nothing happens when none does.
     */
    @Override
    public void replace(E item, E newItem) {
        replaceIf(ListsUtil.INSTANCE.createItemFilter(item), newItem);
    }

    @Override
    public void prepend(E item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    @Override
    public void remove(E item) {
        removeIf(ListsUtil.INSTANCE.createItemFilter(item));
    }

    @Override
    public void add(E item) {
        ArrayList<E> collection = items;
        collection.add(collection.size(), item);
        // Called after the add, so the index of the added item is the new size minus one.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Removes at the same index each time because later items shift down: position 2, length 3
     * removes the items first at 2, 3 and 4, then sends one range removal.
     */
    @Override
    public void removeRange(int position, int length) {
        for(int i = 0; i < length; i++) {
            items.remove(position);
        }
        notifyItemRangeRemoved(position, length);
    }

    /**
     * Exchanges the two elements in place; every other item keeps its position.
     */
    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int indexOf(E item) {
        for(int i = 0; i < items.size(); i++) {
            // Null elements, such as a header placeholder, match only a null item.
            E e = items.get(i);
            if(e == null ? item == null : e.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void prependAll(List<E> newItems) {
        insertAll(0, newItems);
    }

    @Override
    public void update(E item, Function1<? super E, ? extends E> mapper) {
        transformIf(ListsUtil.INSTANCE.createItemFilter(item), mapper);
    }

    /**
     * Only the first match is mapped and notified; nothing happens without one.
     */
    @Override
    public void transformIf(Function1<? super E, Boolean> predicate, Function1<? super E, ? extends E> mapper) {
        int idx = ListsUtil.INSTANCE.indexOfFirst(items, predicate);
        if (idx >= 0) {
            items.set(idx, mapper.invoke(items.get(idx)));
            notifyItemChanged(idx);
        }
    }

    /**
     * Maps and notifies every matching item, one change per index.
     */
    @Override
    public void updateIf(Function1<? super E, Boolean> predicate, Function1<? super E, ? extends E> mapper) {
        for (int i = 0; i < items.size(); i++) {
            if (predicate.invoke(items.get(i))) {
                items.set(i, mapper.invoke(items.get(i)));
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void replaceIf(Function1<? super E, Boolean> predicate, E newItem) {
        int idx = ListsUtil.INSTANCE.indexOfFirst(items, predicate);
        if (idx >= 0) {
            items.set(idx, newItem);
            notifyItemChanged(idx);
        }
    }

    /**
     * Removes only the first match, so duplicates stay.
     */
    @Override
    public void removeIf(Function1<? super E, Boolean> predicate) {
        int idx = ListsUtil.INSTANCE.indexOfFirst(items, predicate);
        if (idx >= 0) {
            items.remove(idx);
            notifyItemRemoved(idx);
        }
    }

    @Override
    public int indexOfFirst(Function1<? super E, Boolean> predicate) {
        return ListsUtil.INSTANCE.indexOfFirst(items, predicate);
    }

    @Override
    public void forEachIndexed(Function2<? super Integer, ? super E, Unit> action) {
        for (int i = 0; i < items.size(); i++) {
            action.invoke(i, items.get(i));
        }
    }

    @Override
    public void forEach(Function1<? super E, Unit> action) {
        for (int i = 0; i < items.size(); i++) {
            E e = items.get(i);
            action.invoke(e);
        }
    }

    /**
     * Returns null when nothing matches and also when the match is a null element, so the two
     * cases look the same.
     */
    @Override
    public E find(Function1<? super E, Boolean> predicate) {
        int idx = ListsUtil.INSTANCE.indexOfFirst(items, predicate);
        if (idx >= 0) {
            return getItemAt(idx);
        }
        return null;
    }

    /**
     * Out-of-range indexes give null instead of throwing, the same result as a null placeholder at
     * a valid index.
     */
    @Override
    public E getItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * A null list leaves the data set empty; the given list's elements are copied in, so later
     * changes to that list are not seen.
     */
    @Override
    public void setItems(List<E> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyChanged();
    }
}
