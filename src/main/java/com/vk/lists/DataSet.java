/*
 * Edits cover single items, positions, ranges and predicates, and observers are RecyclerView
 * adapter observers. Only removeAll has a body here, and it is built on remove.
 */
package com.vk.lists;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * A list of items whose edits are reported to the registered observers.
 */
public interface DataSet<T> {

    List<T> getItems();

    void setItems(List<T> items);

    int size();

    T getItemAt(int index);

    boolean contains(T item);

    int indexOf(T item);

    int indexOfFirst(Function1<? super T, Boolean> predicate);

    T find(Function1<? super T, Boolean> predicate);

    void add(T item);

    void prepend(T item);

    void insert(int position, T item);

    void insertAll(int position, List<T> items);

    void appendAll(List<T> items);

    void prependAll(List<T> items);

    void set(int position, T item);

    void setRange(int position, List<T> items);

    void replace(T item, T newItem);

    void replaceIf(Function1<? super T, Boolean> predicate, T newItem);

    void update(T item, Function1<? super T, ? extends T> mapper);

    void updateIf(Function1<? super T, Boolean> predicate, Function1<? super T, ? extends T> mapper);

    void transformIf(Function1<? super T, Boolean> predicate, Function1<? super T, ? extends T> mapper);

    void remove(T item);

    void removeAt(int position);

    void removeRange(int position, int length);

    void removeIf(Function1<? super T, Boolean> predicate);

    /**
     * Calls remove once per element, in the order of items, so each removal goes through the
     * implementation's own remove and whatever that reports. An empty list does nothing.
     */
    default void removeAll(List<T> items) {
        for (T item : items) {
            remove(item);
        }
    }

    void clear();

    void forEach(Function1<? super T, Unit> action);

    void forEachIndexed(Function2<? super Integer, ? super T, Unit> action);

    void registerObserver(RecyclerView.AdapterDataObserver observer);
}
