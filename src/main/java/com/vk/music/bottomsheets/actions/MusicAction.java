/*
 * An immutable row description that sheets and their adapters share; its id decides both equality
 * and the adapter's stable item id.
 */
package com.vk.music.bottomsheets.actions;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

/** One row of a music action sheet: its id, icon and title. */
public class MusicAction {

    private final int id;
    private final int icon;
    private final int title;

    public MusicAction(@IdRes int id, @DrawableRes int icon, @StringRes int title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use the id alone, so two actions with one id but different icons or
        // titles are equal and share a hash.
        return o instanceof MusicAction && ((MusicAction) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * What a sheet reports: a click on one of its actions (true when it was handled), on its
     * item's header, on the item's details, and the sheet cancelled.
     */
    public interface ActionListener<T> {
        boolean onActionClick(MusicAction action, T data);

        /**
         * These defaults do nothing, so a listener need only handle action clicks.
         */
        default void onItemClick(T data) {
        }

        default void openTrackDetails(T data) {
        }

        default void onCancel(T data) {
        }
    }
}
