/*
 * Abstract ad source giving title, description, position, button text and owner, serializable
 * through the stream adapter.
 */
package com.vk.libvideo.ad;

import android.content.Context;

import com.vk.core.serialize.Serializer.StreamParcelableAdapter;
import com.vk.dto.newsfeed.Owner;

public abstract class AdsDataProvider extends StreamParcelableAdapter {

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract int getPosition();

    public abstract String getButtonText();

    public abstract Owner getOwner();

    public abstract void initialize(Context context);

    /**
     * Start and stop hooks default to doing nothing.
     */
    public void onStart(Context context){}

    public void onStop(Context context){}
}
