package com.vk.im.ui.components.msg_send.picker.location;

import android.view.View;

import androidx.annotation.NonNull;

public interface LocationCallback
{
    /**
     * Sends selected location.
     */
    void onLocationSelected(@NonNull LocationItem item);

    /**
     * Click on item on the list event.
     */
    void onLocationClick(@NonNull LocationItem item, @NonNull View view);

    /**
     * Long click on item on the list event.
     */
    boolean onLocationLongClick(@NonNull LocationItem item);

    /**
     * No-op defaults, so an implementer only needs to handle the events it cares about.
     */
    final class DefaultImpls
    {
        public static void onLocationClick(LocationCallback callback, LocationItem item, View view)
        {
        }

        public static boolean onLocationLongClick(LocationCallback callback, LocationItem item)
        {
            // Returning false leaves the long click unconsumed, as Android's listener contract
            // does.
            return false;
        }

        public static void onLocationSelected(LocationCallback callback, LocationItem item)
        {
        }
    }
}
