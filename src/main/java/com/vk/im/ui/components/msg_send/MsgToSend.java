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

    final class DefaultImpls {
        public static int describeContents(MsgToSend msgToSend) {
            return Serializer.StreamParcelable.DefaultImpls.describeContents(msgToSend);
        }

        public static void writeToParcel(MsgToSend msgToSend, Parcel parcel, int flags) {
            Serializer.StreamParcelable.DefaultImpls.writeToParcel(msgToSend, parcel, flags);
        }

        /**
         * Fields are written in a fixed order: text, attaches, random id, forward ids, time. Any
         * reader must use the same order.
         */
        public static void serializeTo(MsgToSend msgToSend, Serializer serializer) {
            // getText must not be null here, since toString is called on it.
            serializer.writeString(msgToSend.getText().toString());
            serializer.writeList(msgToSend.getAttaches());
            // The random id is an Integer and is written as one.
            serializer.writeInteger(msgToSend.getRandomId());
            serializer.writeIntList(msgToSend.getForwardIds());
            serializer.writeLong(msgToSend.getTime());
        }
    }
}
