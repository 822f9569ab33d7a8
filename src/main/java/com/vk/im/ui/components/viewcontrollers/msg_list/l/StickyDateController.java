/*
 * Wires a RecyclerView to the sticky date logic. The constructor builds one behaviour and one
 * scroll listener around the two given controllers and hides the label at the start. setEnabled
 * adds or removes that one listener, and refresh runs an animated update on demand.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.l;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.vk.im.ui.components.viewcontrollers.msg_list.k.StickyDateBehaviour;
import com.vk.im.ui.components.viewcontrollers.msg_list.k.StickyDateLabelController;
import com.vk.im.ui.components.viewcontrollers.msg_list.k.StickyDateListController;

@UiThread
public final class StickyDateController {

    private final RecyclerView recyclerView;

    private final StickyDateBehaviour behaviour;

    private final ScrollListener scrollListener;

    private boolean isEnabled;

    public StickyDateController(@NonNull RecyclerView recyclerView,
                                @NonNull StickyDateLabelController labelController,
                                @NonNull StickyDateListController listController) {
        this.recyclerView = recyclerView;

        behaviour = new StickyDateBehaviour(labelController, listController);
        scrollListener = new ScrollListener(behaviour);

        // The label starts hidden before any scroll update runs.
        labelController.setVisible(false);
    }

    public final void refresh() {
        behaviour.updateStickyAnimated(true);
    }

    public final void setEnabled(boolean enabled) {
        // Returning on an unchanged value keeps the listener from being added twice; since
        // isEnabled starts false, a first setEnabled(false) does nothing.
        if (isEnabled == enabled) {
            return;
        }
        isEnabled = enabled;

        if (isEnabled) {
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }
}
