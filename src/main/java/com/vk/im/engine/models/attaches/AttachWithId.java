/*
 * Combines the Attach and WithId contracts; AttachWithIdUtil forwards each helper to AttachUtil or
 * WithIdUtil, so implementers get the same parcel, zero-id and sync checks.
 */
package com.vk.im.engine.models.attaches;

import android.os.Parcel;

import com.vk.im.engine.models.WithId;

public interface AttachWithId extends Attach, WithId
{
    final class AttachWithIdUtil
    {
        public static int describeContents(AttachWithId _this)
        {
            return Attach.AttachUtil.describeContents(_this);
        }

        public static void writeToParcel(AttachWithId _this, Parcel out, int flags)
        {
            // Flags are passed through, but the shared writer ignores them.
            Attach.AttachUtil.writeToParcel(_this, out, flags);
        }

        public static boolean hasZeroId(AttachWithId _this)
        {
            return WithId.WithIdUtil.hasZeroId(_this);
        }

        public static boolean isSyncDone(AttachWithId _this)
        {
            return Attach.AttachUtil.isSyncDone(_this);
        }
    }
}
