/*
 * Holds one image or video row from the media store: id, file URI, dimensions, dates, size and,
 * for videos, duration in seconds. Factory methods choose between the image and video
 * constructors; images get width and height swapped when their orientation is 90 or 270. Entries
 * can be written to and rebuilt from a Parcel, and two entries are equal when id and isVideo
 * match.
 */
package com.vk.mediastore.system;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Объект, содержащий сведения об изображении.
 * Такие объекты содержаться в {@link AlbumEntry}
 */
public class MediaStoreEntry implements Parcelable {
    /**
     * Required by Parcelable; rebuilds each entry through the Parcel constructor.
     */
    public static final Creator<MediaStoreEntry> CREATOR = new Creator<MediaStoreEntry>() {
        @Override
        public MediaStoreEntry createFromParcel(Parcel in) {
            return new MediaStoreEntry(in);
        }

        @Override
        public MediaStoreEntry[] newArray(int size) {
            return new MediaStoreEntry[size];
        }
    };

    public final int id;
    public final Uri uri;
    public final int exifOrientation;
    public final long dateTaken;
    public final boolean isVideo;
    /**
     * Zero for images, whole seconds for videos.
     */
    public final int durationSeconds;
    public final int width;
    public final int height;
    /**
     * These two are mutable and not written to a Parcel, so an entry read back from one has
     * fileSize and dateModified of 0.
     */
    public long fileSize;
    public long dateModified;

    /**
     * Only the Parcel constructor sets this; entries built by the factories keep false.
     */
    private boolean corrupted;
    /**
     * Caller-set flag that is neither part of equals nor written to a Parcel.
     */
    private boolean marked;

    /**
     * The originalSize argument is stored as dateModified.
     */
    private MediaStoreEntry(int id, Uri uri, int exifOrientation, long dateTaken, int width, int height, long fileSize, int thumbId, long originalSize) {
        this.id = id;
        this.uri = uri;
        this.exifOrientation = exifOrientation;
        this.dateTaken = dateTaken;
        this.isVideo = false;
        // Swapped for a quarter-turn orientation: 4000x3000 with orientation 90 becomes width 3000
        // and height 4000.
        this.width = isRotated(exifOrientation) ? height : width;
        this.height = isRotated(exifOrientation) ? width : height;
        this.fileSize = fileSize;
        this.durationSeconds = 0;
        this.dateModified = originalSize;
    }

    private MediaStoreEntry(int id, Uri uri, Long duration, long dateTaken, int width, int height, long fileSize, long originalSize) {
        this.id = id;
        this.uri = uri;
        // Integer division truncates: 1999 ms gives 1 second, and anything under 1000 ms gives 0.
        // A null duration throws when unboxed.
        this.durationSeconds = (int) (duration / 1000);
        this.dateTaken = dateTaken;
        this.isVideo = true;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
        this.exifOrientation = 0;
        this.dateModified = originalSize;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. width and height come
     * back already swapped, so no second swap happens.
     */
    protected MediaStoreEntry(Parcel in) {
        this.id = in.readInt();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.exifOrientation = in.readInt();
        this.dateTaken = in.readLong();
        this.isVideo = in.readByte() != 0;
        this.durationSeconds = in.readInt();
        this.corrupted = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Shorter image form with fileSize and thumbId set to 0.
     */
    public static MediaStoreEntry ofImage(int id, Uri uri, Integer exifOrientation, long dateTaken, int width, int height, long originalSize) {
        return ofImage(id, uri, exifOrientation, dateTaken, width, height, 0, 0, originalSize);
    }

    public static MediaStoreEntry ofImage(int id, Uri uri, Integer exifOrientation, long dateTaken, int width, int height, long fileSize, int thumbId, long originalSize) {
        // exifOrientation is unboxed here, so a null value throws NullPointerException.
        return new MediaStoreEntry(id, uri, exifOrientation.intValue(), dateTaken, width, height, fileSize, thumbId, originalSize);
    }

    public static MediaStoreEntry ofVideo(int id, Uri uri, Long duration, long dateTaken, int width, int height, long fileSize, long originalSize) {
        return new MediaStoreEntry(id, uri, duration, dateTaken, width, height, fileSize, originalSize);
    }

    private static boolean isRotated(int originalRotation) {
        return originalRotation == 90 || originalRotation == 270;
    }

    public boolean isCorrupted() {
        return this.corrupted;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only id and isVideo count, so an image and a video sharing an id differ, while URI, dates
     * and flags are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || MediaStoreEntry.class != o.getClass()) {
            return false;
        }
        MediaStoreEntry that = (MediaStoreEntry) o;
        if (this.id != that.id) {
            return false;
        }
        if (this.isVideo != that.isVideo) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: id 5 gives 155 for an image and 156 for a video.
        return (this.isVideo ? 1 : 0) + (this.id * 31);
    }

    @Override
    public String toString() {
        return "ImageEntry{id=" + this.id + ", path=" + this.uri + ", exifOrientation=" + this.exifOrientation + ", dateTaken=" + this.dateTaken + ", corrupted=" + this.corrupted + ", dateModified=" + this.dateModified + '}';
    }

    /**
     * Writes nine values in the order the Parcel constructor reads them; changing one side
     * requires the same change on the other.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.uri, flags);
        dest.writeInt(this.exifOrientation);
        dest.writeLong(this.dateTaken);
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.durationSeconds);
        dest.writeByte(this.corrupted ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }
}
