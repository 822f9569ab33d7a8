package com.vk.im.ui.components.msg_send.picker.location;

import androidx.annotation.Nullable;

import com.vk.dto.geo.GeoLocation;
import com.vk.im.ui.components.msg_send.picker.PickerListItem;

/**
 * A picker list item carrying an optional GeoLocation. Its item id is fixed at 7.
 */
public final class LocationStateItem implements PickerListItem
{
    /**
     * This may be null, since the constructor accepts null and the getter returns it as is.
     * Callers must check for it.
     */
    @Nullable
    private final GeoLocation location;

    public LocationStateItem(@Nullable GeoLocation location)
    {
        this.location = location;
    }

    @Nullable
    public GeoLocation getLocation()
    {
        return location;
    }

    @Override
    public int getItemId()
    {
        return 7;
    }
}
