/*
 * Base for image-bearing attaches that fills in the parcel, sync-done and preview methods by
 * delegating to AttachUtil and WithPreviewUtil, leaving every other Attach method to subclasses.
 */
package com.vk.im.engine.models.attaches;

import android.os.Parcel;

import com.vk.im.engine.models.ImageList;

public abstract class AttachWithImage implements Attach, WithPreview
{
    @Override
    public int describeContents()
    {
        return AttachUtil.describeContents(this);
    }

    @Override
    public boolean isSyncDone()
    {
        return AttachUtil.isSyncDone(this);
    }

    @Override
    public ImageList getPreview()
    {
        return WithPreviewUtil.choosePreview(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        AttachUtil.writeToParcel(this, parcel, flags);
    }
}
