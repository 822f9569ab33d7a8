package com.vk.im.ui.components.msg_send;

import android.os.Parcel;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.models.attaches.Attach;

import java.util.List;

/**
 * Represents a message which we are going to send
 */
public interface MsgToSend extends Serializer.StreamParcelable {
    CharSequence getText();

    List<Attach> getAttaches();

    Integer getRandomId();

    List<Integer> getForwardIds();

    long getTime();

    int getLocalId();

    final class DefaultImpls {
        public static int describeContents(MsgToSend msgToSend) {
            return Serializer.StreamParcelable.DefaultImpls.describeContents(msgToSend);
        }

        public static void writeToParcel(MsgToSend msgToSend, Parcel parcel, int flags) {
            Serializer.StreamParcelable.DefaultImpls.writeToParcel(msgToSend, parcel, flags);
        }

        /**
         * Fields are written in the order the implementers' creators read them: reply id (the
         * random id here), forward ids, text, attaches, time, local id.
         */
        public static void serializeTo(MsgToSend msgToSend, Serializer serializer) {
            // The random id is an Integer that may be null, read back as the reply id.
            serializer.writeNullableInt(msgToSend.getRandomId());
            serializer.writeIntList(msgToSend.getForwardIds());
            // getText must not be null here, since toString is called on it.
            serializer.writeString(msgToSend.getText().toString());
            serializer.writeList(msgToSend.getAttaches());
            serializer.writeLong(msgToSend.getTime());
            serializer.writeInt(msgToSend.getLocalId());
        }
    }
}
