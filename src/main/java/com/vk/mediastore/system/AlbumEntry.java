/*
 * Groups the media entries of one storage bucket under its id and display name, with a
 * camera-folder flag and a chosen cover entry. The controller creates one per bucket while reading
 * a cursor and appends entries in cursor order. It then sorts the list in place and sets the
 * cover.
 */
package com.vk.mediastore.system;

import java.util.ArrayList;

/**
 * Содержит в себе снимки из системной бд, разделенное по бакетам.
 */
public class AlbumEntry {
    private final int bucketId;
    private final String bucketName;
    private final ArrayList<MediaStoreEntry> bucketEntries = new ArrayList<>();
    private boolean cameraBucket;
    private MediaStoreEntry coverEntry;

    public AlbumEntry(int galleryId, String name) {
        bucketId = galleryId;
        bucketName = name;
        cameraBucket = false;
    }

    /**
     * Returns the field itself, not a copy, so sorting or editing the result changes this album;
     * queryAlbums relies on this to sort in place.
     */
    public final ArrayList<MediaStoreEntry> getBucketEntries() {
        return bucketEntries;
    }

    /**
     * Добавить элемент в бакет
     *
     * @param entry элемент галереи
     */
    public void addEntry(MediaStoreEntry entry) {
        bucketEntries.add(entry);
    }

    /**
     * Добавить элементы в бакет
     *
     * @param list коллекция элементов галереи
     */
    public void addEntries(ArrayList<MediaStoreEntry> list) {
        bucketEntries.addAll(list);
    }

    public void setCameraBucket(boolean value) {
        cameraBucket = value;
    }

    public int getBucketId() {
        return bucketId;
    }

    /**
     * addEntry does not update the cover; queryAlbums sets it to the first entry after sorting,
     * and filterByAge copies it unchanged.
     */
    public void setCoverEntry(MediaStoreEntry entry) {
        coverEntry = entry;
    }

    public int getEntryCount() {
        return bucketEntries == null ? 0 : bucketEntries.size();
    }

    public final MediaStoreEntry getCoverEntry() {
        return coverEntry;
    }

    public final String getBucketName() {
        return bucketName;
    }

    public boolean isCameraBucket() {
        return cameraBucket;
    }

    @Override
    public String toString() {
        return "AlbumEntry{" +
                "bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", isCameraBucket=" + cameraBucket +
                ", bucketEntries=" + bucketEntries +
                '}';
    }

}
