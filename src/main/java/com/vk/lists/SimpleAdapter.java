/*
 * A RecyclerView adapter that keeps its items in a BaseListDataSet and passes every list read and
 * mutation straight to it. None of these methods call notify methods themselves; change
 * notifications depend on the observer that the constructor registers on the data set. Subclasses
 * supply view holder creation and binding, and getItemCount reads the data set's size. The adapter
 * also remembers the RecyclerView it is attached to, so callers can reach the list while it is
 * shown.
 */
package com.vk.lists;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class SimpleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements DataSet<T>, Clearable {

    /**
     * Holds the reference passed to the constructor, so code that keeps that data set and changes
     * it affects this adapter too.
     */
    protected final BaseListDataSet<T> dataSet;
    /**
     * Non-null only between onAttachedToRecyclerView and the matching onDetachedFromRecyclerView.
     */
    protected RecyclerView recyclerView;

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Starts with a new ListDataSet, the same fallback used when null is passed below.
     */
    public SimpleAdapter() {
        this(new ListDataSet<T>());
    }

    public SimpleAdapter(BaseListDataSet<T> dataSet) {
        // A null argument is replaced rather than rejected, so dataSet is never null after
        // construction.
        if(dataSet == null) {
            dataSet = new ListDataSet<>();
        }
        this.dataSet = dataSet;
        // Data set changes are forwarded to this adapter
        this.dataSet.registerObserver(BaseListDataSet.Companion.createObserver(this));
    }

    @Override
    public List<T> getItems() {
        return this.dataSet.getItems();
    }

    /**
     * Behaves exactly like setItems; both hand the list to the data set.
     */
    public void reset(List<T> items) {
        this.dataSet.setItems(items);
    }

    @Override
    public void set(int index, T item) {
        this.dataSet.set(index, item);
    }

    @Override
    public void setItems(List<T> items) {
        this.dataSet.setItems(items);
    }

    @Override
    public void replace(T from, T to) {
        this.dataSet.replace(from, to);
    }

    @Override
    public void prepend(T item) {
        this.dataSet.prepend(item);
    }

    @Override
    public void add(T item) {
        this.dataSet.add(item);
    }

    @Override
    public void removeAt(int index) {
        this.dataSet.removeAt(index);
    }

    @Override
    public void insert(int index, T item) {
        this.dataSet.insert(index, item);
    }

    @Override
    public void remove(T item) {
        this.dataSet.remove(item);
    }

    @Override
    public void removeAll(List<T> items) {
        this.dataSet.removeAll(items);
    }

    @Override
    public void removeIf(Function1<? super T, Boolean> predicate) {
        this.dataSet.removeIf(predicate);
    }

    @Override
    public int indexOf(T item) {
        return this.dataSet.indexOf(item);
    }

    @Override
    public int indexOfFirst(Function1<? super T, Boolean> predicate) {
        return this.dataSet.indexOfFirst(predicate);
    }

    @Override
    public boolean contains(T item) {
        return this.dataSet.contains(item);
    }

    @Override
    public void setRange(int index, List<T> items) {
        this.dataSet.setRange(index, items);
    }

    @Override
    public void removeRange(int start, int count) {
        this.dataSet.removeRange(start, count);
    }

    @Override
    public void insertAll(int index, List<T> items) {
        this.dataSet.insertAll(index, items);
    }

    @Override
    public void replaceIf(Function1<? super T, Boolean> condition, T item) {
        dataSet.replaceIf(condition, item);
    }

    @Override
    public void updateIf(Function1<? super T, Boolean> condition, Function1<? super T, ? extends T> map) {
        dataSet.updateIf(condition, map);
    }

    @Override
    public void transformIf(Function1<? super T, Boolean> condition, Function1<? super T, ? extends T> map) {
        dataSet.transformIf(condition, map);
    }

    @Override
    public void update(T o, Function1<? super T, ? extends T> update) {
        dataSet.update(o, update);
    }

    @Override
    public void forEachIndexed(Function2<? super Integer, ? super T, Unit> function) {
        dataSet.forEachIndexed(function);
    }

    @Override
    public T find(Function1<? super T, Boolean> condition) {
        return dataSet.find(condition);
    }

    /**
     * Reads the same value as size(), so the two counts always agree.
     */
    @Override
    public int getItemCount() {
        return this.dataSet.size();
    }

    @Override
    public int size() {
        return this.dataSet.size();
    }

    @Override
    public void clear() {
        this.dataSet.clear();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only one RecyclerView is remembered; attaching the adapter to a second list replaces the
        // first reference.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // With the adapter attached to list A and then list B, detaching A leaves B stored; only
        // detaching the stored view clears it.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    @Override
    public T getItemAt(int index) {
        return this.dataSet.getItemAt(index);
    }

    @Override
    public void appendAll(List<T> items) {
        this.dataSet.appendAll(items);
    }

    @Override
    public void prependAll(List<T> items) {
        this.dataSet.prependAll(items);
    }

    @Override
    public void forEach(Function1<? super T, Unit> action) {
        this.dataSet.forEach(action);
    }

    /**
     * The observer is registered on the data set, so it is told about the same data set changes
     * the adapter is.
     */
    @Override
    public void registerObserver(RecyclerView.AdapterDataObserver observer) {
        this.dataSet.registerObserver(observer);
    }
}
