/*
 * Base model that keeps a lazily created observer list and delivers notifications on the main
 * thread by posting to a main-looper Handler. Subclasses call notifyObservers with an Acceptor,
 * and onDestroy empties the list; onStart, restoreState and saveState are left to subclasses.
 */
package com.vk.music.common;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

public abstract class ObservableModel<Observer> implements ActiveModel {
    protected List<Observer> observers;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface Acceptor<T> {
        void accept(T t);
    }

    // Delivers the notification to every observer on the main thread
    protected void notifyObservers(@NonNull Acceptor<Observer> acceptor) {
        if(observers != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is read when the posted task runs, so observers added or removed
                    // after notifyObservers returns but before this runs change who is called.
                    for(Observer observer : observers) {
                        acceptor.accept(observer);
                    }
                }
            });
        }
    }

    public void addObserver(@NonNull Observer listener) {
        if(observers == null) {
            observers = new LinkedList<>();
        }

        observers.add(listener);
    }

    public void removeObserver(@NonNull Observer listener) {
        if(observers != null) {
            observers.remove(listener);
        }
    }

    @Override
    public void onDestroy() {
        if(observers != null) {
            observers.clear();
        }
    }
}
