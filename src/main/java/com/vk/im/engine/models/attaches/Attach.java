/*
 * Contract for message attachments that stream-serialize, track a sync state, carry a local id and
 * can copy themselves; AttachUtil supplies shared default logic for implementers.
 */
package com.vk.im.engine.models.attaches;

import android.os.Parcel;

import com.vk.core.serialize.Serializer;

public interface Attach extends Serializer.StreamParcelable
{
    int getAttachType();
    AttachSyncState getSyncState();
    void setSyncState(AttachSyncState syncState);
    String getTitle();

    boolean isSyncDone();

    void setLocalId(int localId);

    int getLocalId();

    Attach copy();

    final class AttachUtil
    {
        public static int describeContents(Attach _this)
        {
            return 0;
        }

        public static void writeToParcel(Attach _this, Parcel out, int flags)
        {
            // Writes the whole attach as one byte array from Serializer.marshall; flags are
            // ignored.
            out.writeByteArray(Serializer.marshall(_this));
        }

        public static boolean isSyncDone(Attach _this)
        {
            return _this.getSyncState() == AttachSyncState.DONE;
        }
    }
}
