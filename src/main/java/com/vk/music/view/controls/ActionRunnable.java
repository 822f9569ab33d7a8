/*
 * Deferred task that, when run, passes its stored string to the given ControlsHolder's
 * showTooltip.
 */
package com.vk.music.view.controls;

public final class ActionRunnable implements Runnable {
    private final ControlsHolder holder;
    private final String value;

    public ActionRunnable(final ControlsHolder holder, final String value) {
        this.holder = holder;
        this.value = value;
    }

    @Override
    public final void run() {
        holder.showTooltip(value);
    }
}
