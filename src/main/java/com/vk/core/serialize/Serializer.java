package com.vk.core.serialize;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads objects as a plain binary stream (DataInput/DataOutput); a StreamParcelable is
 * also a Parcelable through the same stream, carried in the parcel as one byte array.
 */
public abstract class Serializer {

    public interface StreamParcelable extends Parcelable {
        void serializeTo(Serializer s);
    }

    public static abstract class StreamParcelableAdapter implements StreamParcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByteArray(marshall(this));
        }
    }

    public static abstract class Creator<T> implements Parcelable.Creator<T> {
        public abstract T createFromSerializer(Serializer s);

        @Override
        public T createFromParcel(Parcel source) {
            Serializer s = forInput(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            s.readString(); // the class name that marshall writes first
            return createFromSerializer(s);
        }
    }

    public static class DeserializationError extends RuntimeException {
        public DeserializationError(Throwable cause) {
            super(cause);
        }
    }

    public abstract void writeInt(int v);

    public abstract int readInt();

    public abstract void writeLong(long v);

    public abstract long readLong();

    public abstract void writeBoolean(boolean v);

    public abstract boolean readBoolean();

    public abstract void writeString(@Nullable String v);

    @Nullable
    public abstract String readString();

    /** A null object is written as a null class name. */
    public void writeStreamParcelable(@Nullable StreamParcelable v) {
        if (v == null) {
            writeString(null);
        } else {
            writeString(v.getClass().getName());
            v.serializeTo(this);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends StreamParcelable> T readStreamParcelable(ClassLoader loader) {
        String name = readString();
        if (name == null) {
            return null;
        }
        try {
            Creator<T> creator = (Creator<T>) Class.forName(name, true, loader).getField("CREATOR").get(null);
            return creator.createFromSerializer(this);
        } catch (ReflectiveOperationException e) {
            throw new DeserializationError(e);
        }
    }

    public void writeStreamParcelableList(@Nullable List<? extends StreamParcelable> list) {
        if (list == null) {
            writeInt(-1);
            return;
        }
        writeInt(list.size());
        for (StreamParcelable item : list) {
            writeStreamParcelable(item);
        }
    }

    @Nullable
    public <T extends StreamParcelable> ArrayList<T> readArrayList(ClassLoader loader) {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            T item = readStreamParcelable(loader);
            list.add(item);
        }
        return list;
    }

    /** The same list as readArrayList. */
    @Nullable
    public <T extends StreamParcelable> ArrayList<T> readStreamParcelableList(ClassLoader loader) {
        return readArrayList(loader);
    }

    public static byte[] marshall(StreamParcelable v) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        forOutput(new DataOutputStream(bytes)).writeStreamParcelable(v);
        return bytes.toByteArray();
    }

    public static Serializer forOutput(final DataOutputStream out) {
        return new StreamSerializer(null, out);
    }

    public static Serializer forInput(final DataInputStream in) {
        return new StreamSerializer(in, null);
    }

    private static final class StreamSerializer extends Serializer {
        private final DataInputStream in;
        private final DataOutputStream out;

        StreamSerializer(DataInputStream in, DataOutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void writeInt(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public int readInt() {
            try {
                return in.readInt();
            } catch (IOException e) {
                throw new DeserializationError(e);
            }
        }

        @Override
        public void writeLong(long v) {
            try {
                out.writeLong(v);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public long readLong() {
            try {
                return in.readLong();
            } catch (IOException e) {
                throw new DeserializationError(e);
            }
        }

        @Override
        public void writeBoolean(boolean v) {
            try {
                out.writeBoolean(v);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean readBoolean() {
            try {
                return in.readBoolean();
            } catch (IOException e) {
                throw new DeserializationError(e);
            }
        }

        @Override
        public void writeString(@Nullable String v) {
            try {
                out.writeBoolean(v != null);
                if (v != null) {
                    out.writeUTF(v);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Nullable
        @Override
        public String readString() {
            try {
                return in.readBoolean() ? in.readUTF() : null;
            } catch (IOException e) {
                throw new DeserializationError(e);
            }
        }
    }

    /** A null list is written as size -1. */
    public void writeStringList(@Nullable List<String> list) {
        if (list == null) {
            writeInt(-1);
            return;
        }
        writeInt(list.size());
        for (String item : list) {
            writeString(item);
        }
    }
}
