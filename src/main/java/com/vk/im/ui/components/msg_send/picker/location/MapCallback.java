package com.vk.im.ui.components.msg_send.picker.location;

public interface MapCallback
{
    /**
     * Called when map is ready.
     */
    void onMapReady();

    /**
     * Called when map center has been changed.
     *
     * @param latitude  new map center latitude
     * @param longitude new map center longitude
     */
    void onMapCenterChanged(double latitude, double longitude);

    /**
     * Do we need to show "my location" button?
     */
    boolean isLocationEnabled();

    /**
     * Do we need to show zoom buttons?
     */
    boolean isZoomEnabled();

    /**
     * On user click "my location" button.
     */
    void onMyLocationClick();

    /**
     * On user click "zoom in" button.
     */
    void onZoomIn();

    /**
     * On user click "zoom out" button.
     */
    void onZoomOut();

    /**
     * Defaults do nothing and return false, so the my-location and zoom buttons stay hidden unless
     * an implementer enables them.
     */
    final class DefaultImpls
    {
        public static void onMapCenterChanged(MapCallback callback, double latitude, double longitude)
        {
        }

        public static boolean isLocationEnabled(MapCallback callback)
        {
            // False hides the my-location button.
            return false;
        }

        public static boolean isZoomEnabled(MapCallback callback)
        {
            // False hides the zoom buttons.
            return false;
        }

        public static void onMapReady(MapCallback callback)
        {
        }

        public static void onMyLocationClick(MapCallback callback)
        {
        }

        public static void onZoomIn(MapCallback callback)
        {
        }

        public static void onZoomOut(MapCallback callback)
        {
        }
    }
}
