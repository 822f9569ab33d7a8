/*
 * An ordered list of views that a binder walks with nextView; reset rewinds to the first view
 * before each bind.
 */
package com.vk.music.view.v;

import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public final class ViewRefs {

    private List<View> views;
    private Iterator<View> iterator;

    @SuppressWarnings("unchecked")
    public <T extends View> T nextView() {
        return (T) iterator.next();
    }

    public ViewRefs addView(View view) {
        if (views == null) {
            views = new LinkedList<>();
            iterator = views.iterator();
        }
        views.add(view);
        return this;
    }

    public ViewRefs reset() {
        // Needs at least one addView first, since views is still null before that.
        iterator = views.iterator();
        return this;
    }
}
