/*
 * Defines a compact binary format over DataInputStream and DataOutputStream for objects and
 * collections, and bridges it to Android Parcels. StreamSerializer supplies the primitives (int,
 * long, boolean, nullable string), and every other method builds on them, so each value must be
 * read back with the matching read call in the order it was written. StreamParcelable objects are
 * written as their class name followed by what serializeTo writes, and are read back through the
 * class's static CREATOR field. Lists, arrays and sparse arrays share one layout: an int count, -1
 * for null, then the elements.
 */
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

    /**
     * serializeTo must write fields in the order that the class's Creator.createFromSerializer
     * reads them.
     */
    public interface StreamParcelable extends Parcelable {
        void serializeTo(Serializer s);
    }

    /**
     * Gives a StreamParcelable its Parcelable side: the whole object travels in the parcel as one
     * byte array.
     */
    public static abstract class StreamParcelableAdapter implements StreamParcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // marshall writes the class name and then serializeTo's data; Creator.createFromParcel
            // undoes both.
            dest.writeByteArray(marshall(this));
        }
    }

    public static abstract class Creator<T> implements Parcelable.Creator<T> {
        public abstract T createFromSerializer(Serializer s);

        @Override
        public T createFromParcel(Parcel source) {
            // createByteArray reads back the array that writeToParcel wrote; the stream then holds
            // a nullable class name followed by the fields.
            Serializer s = forInput(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            s.readString(); // the class name that marshall writes first
            return createFromSerializer(s);
        }
    }

    /**
     * Thrown for any failure while reading, whether an I/O error such as a truncated stream or a
     * class that cannot be found or reflected.
     */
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
            // The runtime class name is written, not the declared type, so a subclass is recreated
            // through its own CREATOR.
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
            // The class must have a public static field CREATOR holding a Creator; Class.forName
            // with initialize true runs its static initializer first. A missing class or field
            // becomes a DeserializationError, and a CREATOR that is not a Creator fails on the
            // cast with ClassCastException.
            Creator<T> creator = (Creator<T>) Class.forName(name, true, loader).getField("CREATOR").get(null);
            return creator.createFromSerializer(this);
        } catch (ReflectiveOperationException e) {
            throw new DeserializationError(e);
        }
    }

    public void writeStreamParcelableList(@Nullable List<? extends StreamParcelable> list) {
        if (list == null) {
            // Example: a list of two items is the int 2 followed by two entries, an empty list is
            // just 0, and null is -1.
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
        // Any negative count reads as null, not only -1.
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readStreamParcelable(loader));
        }
        return list;
    }

    /** The same list as readArrayList. */
    @Nullable
    public <T extends StreamParcelable> ArrayList<T> readStreamParcelableList(ClassLoader loader) {
        return readArrayList(loader);
    }

    /**
     * The bytes match what writeToParcel puts in a parcel and what unmarshall reads.
     */
    public static byte[] marshall(StreamParcelable v) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        forOutput(new DataOutputStream(bytes)).writeStreamParcelable(v);
        return bytes.toByteArray();
    }

    public static Serializer forOutput(final DataOutputStream out) {
        // Only the output stream is set, so this serializer can only write; a read on it fails
        // with a NullPointerException.
        return new StreamSerializer(null, out);
    }

    public static Serializer forInput(final DataInputStream in) {
        // Only the input stream is set, so this serializer can only read.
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
                // Write failures are wrapped in a plain RuntimeException, and read failures below
                // in DeserializationError.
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
                // A presence flag precedes the text. Example: "ab" is a true byte, a two-byte
                // length of 2 and the bytes of a and b, five bytes in all; null is one false byte.
                out.writeBoolean(v != null);
                if (v != null) {
                    // writeUTF uses modified UTF-8 with an unsigned 16-bit length, so a string
                    // over 65535 encoded bytes fails with an IOException, which is rethrown as a
                    // RuntimeException.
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

    /**
     * Mirrors writeStringList; items may be null because each is a nullable string.
     */
    public List<String> readStringList() {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readString());
        }
        return list;
    }

    public void writeParcelable(@Nullable StreamParcelable v) {
        writeStreamParcelable(v);
    }

    public <T extends StreamParcelable> T readParcelable(ClassLoader loader) {
        return readStreamParcelable(loader);
    }

    public void writeParcelableList(@Nullable List<? extends StreamParcelable> list) {
        writeStreamParcelableList(list);
    }

    public void writeList(@Nullable List<? extends StreamParcelable> list) {
        writeStreamParcelableList(list);
    }

    public <T extends StreamParcelable> ArrayList<T> readParcelableList(ClassLoader loader) {
        return readArrayList(loader);
    }

    public <T extends StreamParcelable> ArrayList<T> readStreamParcelableArrayList(ClassLoader loader) {
        return readArrayList(loader);
    }

    public <T extends StreamParcelable> ArrayList<T> readList(ClassLoader loader) {
        return readArrayList(loader);
    }

    /** A list whose items [creator] makes. */
    public <T extends StreamParcelable> ArrayList<T> readArrayList(Creator<T> creator) {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Each item still carries the class name that writeStreamParcelable put before it; the
            // name is read only to detect null, and creator builds the item whatever class was
            // written.
            list.add(readString() == null ? null : creator.createFromSerializer(this));
        }
        return list;
    }

    /** A set, written as a list. */
    public void writeSet(@Nullable java.util.Set<? extends StreamParcelable> set) {
        // Copied into a list in the set's iteration order, which readArraySet reads back.
        writeStreamParcelableList(set == null ? null : new ArrayList<>(set));
    }

    /** Reads a list into a set, in the list's order, with each item made by [creator]. */
    public <T extends StreamParcelable> java.util.Set<T> readArraySet(Creator<T> creator) {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        // LinkedHashSet keeps the written order; equal items collapse, so the set can be smaller
        // than the count read.
        java.util.Set<T> set = new java.util.LinkedHashSet<>(size);
        for (int i = 0; i < size; i++) {
            if (readString() == null) {
                set.add(null);
            } else {
                set.add(creator.createFromSerializer(this));
            }
        }
        return set;
    }

    public void writeByte(byte v) {
        // A byte widens to a full int, four bytes in the stream; readByte keeps only the low eight
        // bits, so -1 comes back as -1.
        writeInt(v);
    }

    public byte readByte() {
        return (byte) readInt();
    }

    public void writeFloat(float v) {
        // Raw bits keep every float exactly, NaN payloads included.
        writeInt(Float.floatToRawIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public void writeDouble(double v) {
        writeLong(Double.doubleToRawLongBits(v));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public void writeNullableInt(@Nullable Integer v) {
        // A presence flag and then the value, as writeString does, so null and 0 stay distinct.
        writeBoolean(v != null);
        if (v != null) {
            writeInt(v);
        }
    }

    public Integer readNullableInt() {
        return readBoolean() ? readInt() : null;
    }

    public void writeNullableBoolean(@Nullable Boolean v) {
        writeBoolean(v != null);
        if (v != null) {
            writeBoolean(v);
        }
    }

    public Boolean readNullableBoolean() {
        return readBoolean() ? readBoolean() : null;
    }

    public void writeIntArray(@Nullable int[] a) {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        for (int v : a) {
            writeInt(v);
        }
    }

    public int[] readIntArray() {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        int[] a = new int[size];
        for (int i = 0; i < size; i++) {
            a[i] = readInt();
        }
        return a;
    }

    public void writeIntList(@Nullable List<Integer> list) {
        if (list == null) {
            writeInt(-1);
            return;
        }
        writeInt(list.size());
        for (Integer v : list) {
            writeInt(v);
        }
    }

    public ArrayList<Integer> readIntArrayList() {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readInt());
        }
        return list;
    }

    public List<Integer> readIntList() {
        return readIntArrayList();
    }

    public void writeFloatArray(@Nullable float[] a) {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        for (float v : a) {
            writeFloat(v);
        }
    }

    public float[] readFloatArray() {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        float[] a = new float[size];
        for (int i = 0; i < size; i++) {
            a[i] = readFloat();
        }
        return a;
    }

    public void writeByteArray(@Nullable byte[] a) {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.length);
        for (byte v : a) {
            // Each byte takes a whole int, four bytes per element, matching readByteArray.
            writeInt(v);
        }
    }

    public byte[] readByteArray() {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        byte[] a = new byte[size];
        for (int i = 0; i < size; i++) {
            a[i] = (byte) readInt();
        }
        return a;
    }

    public void writeSparseIntArray(@Nullable android.util.SparseIntArray a) {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.size());
        for (int i = 0; i < a.size(); i++) {
            // Key then value for each entry, in the array's ascending key order.
            writeInt(a.keyAt(i));
            writeInt(a.valueAt(i));
        }
    }

    public android.util.SparseIntArray readSparseIntArray() {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        // put places each entry by its key, so the entries come back keyed as written.
        android.util.SparseIntArray a = new android.util.SparseIntArray(size);
        for (int i = 0; i < size; i++) {
            int key = readInt();
            a.put(key, readInt());
        }
        return a;
    }

    public <T extends StreamParcelable> void writeSparseArray(@Nullable android.util.SparseArray<T> a) {
        if (a == null) {
            writeInt(-1);
            return;
        }
        writeInt(a.size());
        for (int i = 0; i < a.size(); i++) {
            writeInt(a.keyAt(i));
            // Values may be null; writeStreamParcelable writes null as a null class name.
            writeStreamParcelable(a.valueAt(i));
        }
    }

    public <T extends StreamParcelable> android.util.SparseArray<T> readSparseArray(ClassLoader loader) {
        int size = readInt();
        if (size < 0) {
            return null;
        }
        android.util.SparseArray<T> a = new android.util.SparseArray<>(size);
        for (int i = 0; i < size; i++) {
            int key = readInt();
            a.put(key, readStreamParcelable(loader));
        }
        return a;
    }

    /** A java.io.Serializable object, as its Java serialization bytes. */
    public void writeSerializable(@Nullable java.io.Serializable v) {
        if (v == null) {
            writeByteArray(null);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Java serialization of the object graph, stored as a byte array with the -1 null
            // layout; close flushes the object stream before its bytes are taken.
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
            out.writeObject(v);
            out.close();
            writeByteArray(bytes.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends java.io.Serializable> T readSerializable() {
        byte[] a = readByteArray();
        if (a == null) {
            return null;
        }
        try {
            // The unchecked cast is checked only where the caller uses the result as T, so a type
            // mismatch surfaces there as ClassCastException.
            return (T) new java.io.ObjectInputStream(new ByteArrayInputStream(a)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new DeserializationError(e);
        }
    }

    /** The bytes of a list, as writeStreamParcelableList writes it. */
    public static byte[] marshallList(@Nullable List<? extends StreamParcelable> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Same layout as writeStreamParcelableList, so unmarshallList reads it.
        forOutput(new DataOutputStream(bytes)).writeStreamParcelableList(list);
        return bytes.toByteArray();
    }

    /** The bytes of a list of ints, as writeIntList writes it. */
    public static byte[] marshall(@Nullable List<Integer> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // This marshall overload takes a List<Integer>: the int count comes first, -1 stands for
        // null, and unmarshallIntList reads it.
        forOutput(new DataOutputStream(bytes)).writeIntList(list);
        return bytes.toByteArray();
    }

    public static <T extends StreamParcelable> T unmarshall(byte[] bytes, ClassLoader loader) {
        // Reads one object as marshall wrote it, class name first.
        return forBytes(bytes).readStreamParcelable(loader);
    }

    public static <T extends StreamParcelable> ArrayList<T> unmarshallList(byte[] bytes, ClassLoader loader) {
        return forBytes(bytes).readArrayList(loader);
    }

    public static ArrayList<Integer> unmarshallIntList(byte[] bytes) {
        return forBytes(bytes).readIntArrayList();
    }

    public static Serializer forBytes(byte[] bytes) {
        return forInput(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    public static Serializer fromDataInput(java.io.DataInput in) {
        // The DataInput must be a DataInputStream, or the cast throws ClassCastException.
        return forInput((DataInputStream) in);
    }
}
