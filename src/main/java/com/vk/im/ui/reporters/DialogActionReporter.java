/*
 * Singleton that reports the outcome of dialog actions to VkTracker. markActionStarted arms a
 * token. reportSucceeded clears the token and sends a success event with the action and whether it
 * came from the dialogs list. reportCanceled sends a cancel event only while the token is armed.
 */
package com.vk.im.ui.reporters;

import androidx.annotation.NonNull;

import com.vk.im.ui.components.common.DialogAction;
import com.vk.metrics.eventtracking.Event;
import com.vk.metrics.eventtracking.VkTracker;

public final class DialogActionReporter
{
    private static Object cancelToken;
    public static final DialogActionReporter INSTANCE = new DialogActionReporter();

    private DialogActionReporter()
    {
    }

    public final void markActionStarted()
    {
        cancelToken = new Object();
    }

    public final void reportSucceeded(@NonNull DialogAction action, boolean fromDialogsList)
    {
        cancelToken = null;
        VkTracker tracker = VkTracker.INSTANCE;
        Event.Builder builder = Event.Companion.builder();
        builder.setName("IM.DIALOG_ACTION.SUCCEED");
        builder.put("action", action);
        builder.put("from_dialogs_list", Boolean.valueOf(fromDialogsList));
        tracker.track(builder.build());
    }

    public final void reportCanceled()
    {
        // The null check and the reset below allow at most one cancel event per markActionStarted,
        // and none after a success.
        if(cancelToken != null)
        {
            VkTracker.INSTANCE.trackEvent("IM.DIALOG_ACTION.CANCELED");
            cancelToken = null;
        }
    }
}
