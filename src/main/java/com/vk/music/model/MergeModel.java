/*
 * Combines several ActiveModel instances into one and passes each lifecycle call to every child in
 * constructor order. State is saved as one Bundle that holds each child's Bundle under a key built
 * from its position ("s0", "s1", ...). It is restored by the same keys, so children must be passed
 * in the same order when the model is recreated. Subclasses reach a child through getModel by that
 * index.
 */
package com.vk.music.model;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vk.core.util.CollectionUtils;
import com.vk.music.common.ActiveModel;

import java.util.List;

public class MergeModel implements ActiveModel {

    private final List<ActiveModel> models;

    public MergeModel(ActiveModel... models) {
        this.models = CollectionUtils.toList(models);
    }

    @Override
    public void onStart() {
        for (ActiveModel model : models)
            model.onStart();
    }

    @Override
    public void restoreState(@NonNull Bundle savedInstanceState) {
        for (int i = 0; i < models.size(); i++) {
            final ActiveModel model = models.get(i);
            // A missing key, for example from a child added after the state was saved, leaves that
            // child without a restoreState call.
            final Bundle bundle = savedInstanceState.getBundle("s" + i);
            if (bundle != null) {
                model.restoreState(bundle);
            }
        }
    }

    @Override
    @NonNull
    public Bundle saveState() {
        final Bundle bundle = new Bundle();
        for (int i = 0; i < models.size(); i++) {
            final ActiveModel model = models.get(i);
            bundle.putBundle("s" + i, model.saveState());
        }
        return bundle;
    }

    protected final <T> T getModel(int index) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // uses the result.
        return (T) models.get(index);
    }

    @Override
    public void onDestroy() {
        for (ActiveModel merge : models)
            merge.onDestroy();
    }

}
