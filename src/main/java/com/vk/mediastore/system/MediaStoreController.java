/*
 * Reads photos and videos from the Android MediaStore and groups them into per-bucket albums plus
 * a leading album holding every entry. It caches the latest unfiltered result for each load type.
 * A load is submitted to a shared executor as an AlbumLoadTask, which runs queryAlbums and
 * filterByAge and posts an AlbumDeliverTask that fills the cache and invokes the callback. Types
 * 111, 222 and 333 read images and videos, images only, and videos only, and pick the allAlbums,
 * imageAlbums or videoAlbums cache. Callers reach it through the single instance from getInstance.
 */
package com.vk.mediastore.system;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import base.helpers.general.misc.FileUtils;

import com.vk.core.concurrent.VkExecutors;
import com.vk.core.util.AppContextHolder;
import com.vk.log.L;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

/**
 * Система для получения изображений пользователя с устройства на базе MediaStore
 */
public class MediaStoreController {

    /**
     * Receives the album list once a load finishes, already filtered by age when a positive maxAge
     * was given.
     */
    public interface AlbumsCallback {
        void onAlbumsLoaded(ArrayList<AlbumEntry> albums);
    }

    /**
     * Receives the matching entry from findEntry, or null when nothing matches.
     */
    public interface EntryCallback {
        void onEntryFound(MediaStoreEntry entry);
    }

    /**
     * Newest first by dateTaken; used below API 29.
     */
    private static final Comparator<MediaStoreEntry> byDateTakenDesc = new Comparator<MediaStoreEntry>() {
        @Override
        public int compare(MediaStoreEntry o1, MediaStoreEntry o2) {
            return Long.compare(o2.dateTaken, o1.dateTaken);
        }
    };
    /**
     * Newest first by dateModified; used on API 29 and later.
     */
    private static final Comparator<MediaStoreEntry> byDateModifiedDesc = new Comparator<MediaStoreEntry>() {
        @Override
        public int compare(MediaStoreEntry o1, MediaStoreEntry o2) {
            return Long.compare(o2.dateModified, o1.dateModified);
        }
    };
    private static final ExecutorService executor = VkExecutors.INSTANCE.getExecutor();
    private static final String TAG = MediaStoreController.class.getSimpleName();
    /**
     * Absolute DCIM path followed by "/Camera/". A bucket whose first seen file path starts with
     * it is flagged as the camera album.
     */
    private static final String cameraPath;
    private static final String[] imageProjection;
    private static final String[] videoProjection;
    /**
     * Created once, lazily, by getInstance.
     */
    private static MediaStoreController instance = null;

    /**
     * Written by AlbumDeliverTask after each load and read by the getters; volatile makes the new
     * list visible across threads. These caches hold the unfiltered result even when the callback
     * received a filtered one.
     */
    @Nullable
    volatile ArrayList<AlbumEntry> allAlbums;
    @Nullable
    volatile ArrayList<AlbumEntry> imageAlbums;
    @Nullable
    volatile ArrayList<AlbumEntry> videoAlbums;

    static {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
        builder.append("/Camera/");
        cameraPath = builder.toString();

        // Both column arrays are read back with getColumnIndex by name, so their order does not
        // matter.
        String[] strArr = new String[11];
        strArr[0] = "_id";
        strArr[1] = "bucket_id";
        strArr[2] = "bucket_display_name";
        strArr[3] = "_data";
        strArr[4] = "datetaken";
        strArr[5] = "orientation";
        strArr[6] = "width";
        strArr[7] = "height";
        strArr[8] = "_size";
        strArr[9] = "mini_thumb_magic";
        strArr[10] = "date_modified";

        imageProjection = strArr;
        strArr = new String[10];
        strArr[0] = "_id";
        strArr[1] = "datetaken";
        strArr[2] = "_data";
        strArr[3] = "duration";
        strArr[4] = "bucket_display_name";
        strArr[5] = "bucket_id";
        strArr[6] = "width";
        strArr[7] = "height";
        strArr[8] = "_size";
        strArr[9] = "date_modified";
        videoProjection = strArr;
    }

    private MediaStoreController() {
    }

    /**
     * Returns the first album flagged as camera, or null for a null list or when none is flagged.
     * The leading all-entries album is created unflagged and is never flagged.
     */
    private static AlbumEntry findCameraAlbum(ArrayList<AlbumEntry> albums) {
        if (albums == null) {
            return null;
        }
        Iterator<AlbumEntry> it = albums.iterator();
        while (it.hasNext()) {
            AlbumEntry albumEntry = it.next();
            if (albumEntry.isCameraBucket()) {
                return albumEntry;
            }
        }
        return null;
    }

    /**
     * Reads image rows in cursor order, newest dateTaken first, filling albums and allAlbumEntry
     * in place. limit caps the all-entries count, which readVideos shares, and -1 means no cap. A
     * row that throws is logged and dropped.
     */
    private static ArrayList<AlbumEntry> readImages(Cursor origImageCursor, int limit, ArrayList<AlbumEntry> albums, HashMap<Integer, AlbumEntry> albumsById, AlbumEntry allAlbumEntry) {
        if (origImageCursor == null) {
            return new ArrayList<>();
        }
        // Column indexes are looked up once by name, outside the row loop.
        int imageIdColumn = origImageCursor.getColumnIndex("_id");
        int bucketIdColumn = origImageCursor.getColumnIndex("bucket_id");
        int bucketNameColumn = origImageCursor.getColumnIndex("bucket_display_name");
        int pathColumn = origImageCursor.getColumnIndex("_data");
        int dateTakeColumn = origImageCursor.getColumnIndex("datetaken");
        int orientationColumn = origImageCursor.getColumnIndex("orientation");
        int widthColumn = origImageCursor.getColumnIndex("width");
        int heightColumn = origImageCursor.getColumnIndex("height");
        int sizeColumn = origImageCursor.getColumnIndex("_size");
        int thumbMagicColumn = origImageCursor.getColumnIndex("mini_thumb_magic");
        int modifiedDateColumn = origImageCursor.getColumnIndex("date_modified");
        while (origImageCursor.moveToNext()) {
            try {
                int imageId = origImageCursor.getInt(imageIdColumn);
                int bucketId = origImageCursor.getInt(bucketIdColumn);
                String bucketName = origImageCursor.getString(bucketNameColumn);
                String path = origImageCursor.getString(pathColumn);
                long date = origImageCursor.getLong(dateTakeColumn);
                int orientation = origImageCursor.getInt(orientationColumn);
                int width = origImageCursor.getInt(widthColumn);
                int height = origImageCursor.getInt(heightColumn);
                int thumbMagic = origImageCursor.getInt(thumbMagicColumn);
                long fileSize = origImageCursor.getLong(sizeColumn);
                long dateModified = origImageCursor.getLong(modifiedDateColumn);
                // rows without a file path are skipped without checking the limit
                if (path == null || path.length() == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("file://");
                builder.append(path);
                MediaStoreEntry entry = MediaStoreEntry.ofImage(imageId, Uri.parse(builder.toString()), orientation, date, width, height, fileSize, thumbMagic, dateModified);
                addToAlbum(albums, albumsById, allAlbumEntry, entry, bucketId, bucketName, path);
            } catch (Exception e) {
                L.error(e, TAG);
            }
            // Runs after every row not skipped by the path test, including rows that threw. With
            // limit 3, the third added entry makes the count 3 and ends the loop.
            if (limit != -1 && allAlbumEntry.getEntryCount() >= limit) {
                break;
            }
        }
        // The cursor is closed here after the loop, so the caller must not use it afterwards.
        FileUtils.Companion.close(origImageCursor);
        return albums;
    }

    /**
     * Only submits the work; the method returns at once and the callback comes later.
     */
    private void queryAndDeliver(int type, String allTitle, long maxAge, int limit, AlbumsCallback callback) {
        executor.submit(new AlbumLoadTask(this, type, allTitle, limit, maxAge, callback));
    }

    /**
     * Appends the entry to its bucket album, creating that album the first time the bucket
     * appears, and always to the all-entries album. Albums therefore appear in the order their
     * buckets first occur in the cursor.
     */
    private static void addToAlbum(ArrayList<AlbumEntry> albums, HashMap<Integer, AlbumEntry> albumsById, AlbumEntry allAlbumEntry, MediaStoreEntry entry, int bucketId, @Nullable String bucketName, String path) {
        // A null bucket name becomes "/" for the album created here.
        if (bucketName == null) {
            bucketName = "/";
        }
        if (!albumsById.containsKey(bucketId)) {
            AlbumEntry albumEntry = new AlbumEntry(bucketId, bucketName);
            albumsById.put(bucketId, albumEntry);
            albums.add(albumEntry);
            // Only the path of the entry that creates the bucket decides the camera flag.
            if (path.startsWith(cameraPath)) {
                albumEntry.setCameraBucket(true);
            }
        }
        albumsById.get(bucketId).addEntry(entry);
        allAlbumEntry.addEntry(entry);
    }

    /**
     * Builds the album list for one type. The all-entries album, titled allTitle with bucket id
     * -1, goes first. Images and/or videos are read into it and into their buckets, then each
     * album is sorted newest first and takes its first entry as cover. It queries the content
     * resolver, hence the worker-thread annotation.
     */
    @WorkerThread
    static ArrayList<AlbumEntry> queryAlbums(int type, String allTitle, int limit) {
        ArrayList<AlbumEntry> albums = new ArrayList<>();
        HashMap<Integer, AlbumEntry> albumsById = new HashMap<>();
        Cursor origImageCursor;
        Context context = AppContextHolder.context;
        AlbumEntry allAlbumEntry = new AlbumEntry(-1, allTitle);
        // Added first so it stays at index 0, which findEntry depends on.
        albums.add(allAlbumEntry);
        albumsById.put(allAlbumEntry.getBucketId(), allAlbumEntry);
        // Both readers share one limit when type is 111. If images already reached it, the video
        // reader still handles its first row before its check ends the loop.
        if (type == 111 || type == 222) {
            origImageCursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, "", null, "datetaken DESC");
            readImages(origImageCursor, limit, albums, albumsById, allAlbumEntry);
        }
        if (type == 111 || type == 333) {
            origImageCursor = context.getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, "datetaken DESC");
            readVideos(origImageCursor, limit, albums, albumsById, allAlbumEntry);
        }
        for (AlbumEntry albumEntry : albums) {
            // Sorting is needed because video rows are appended after image rows. On API 29 and
            // later the key also differs from the cursor's dateTaken order.
            Collections.sort(albumEntry.getBucketEntries(), isAndroidQOrLater() ? byDateModifiedDesc : byDateTakenDesc);
            if (!(albumEntry.getBucketEntries() == null || albumEntry.getBucketEntries().size() <= 0)) {
                // The cover is the newest entry under the chosen sort key.
                albumEntry.setCoverEntry(albumEntry.getBucketEntries().get(0));
            }
        }
        // An empty all-entries album means no row was read at all, so it is taken out and the
        // result list is empty.
        if (allAlbumEntry.getEntryCount() == 0) {
            albums.remove(allAlbumEntry);
            albumsById.remove(allAlbumEntry);
        }
        AlbumEntry cameraAlbum = findCameraAlbum(albums);
        // Moves the camera album right after the all-entries album; for example [All, Screenshots,
        // Camera] becomes [All, Camera, Screenshots].
        if (!(cameraAlbum == null || albums.size() <= 1)) {
            albums.remove(cameraAlbum);
            albums.add(1, cameraAlbum);
        }
        return albums;
    }

    /**
     * Same flow as readImages, applied to video rows. Duration is passed on in milliseconds, and
     * MediaStoreEntry turns it into seconds.
     */
    private static ArrayList<AlbumEntry> readVideos(Cursor origVideoCursor, int limit, ArrayList<AlbumEntry> albums, HashMap<Integer, AlbumEntry> albumsById, AlbumEntry allAlbumEntry) {
        if (origVideoCursor == null) {
            return new ArrayList<>();
        }
        int idColumn = origVideoCursor.getColumnIndex("_id");
        int bucketIdColumn = origVideoCursor.getColumnIndex("bucket_id");
        int bucketNameColumn = origVideoCursor.getColumnIndex("bucket_display_name");
        int pathColumn = origVideoCursor.getColumnIndex("_data");
        int dateTakenColumn = origVideoCursor.getColumnIndex("datetaken");
        int durationColumn = origVideoCursor.getColumnIndex("duration");
        int widthColumn = origVideoCursor.getColumnIndex("width");
        int heightColumn = origVideoCursor.getColumnIndex("height");
        int sizeColumn = origVideoCursor.getColumnIndex("_size");
        int modifiedDateColumn = origVideoCursor.getColumnIndex("date_modified");
        while (origVideoCursor.moveToNext()) {
            try {
                int id = origVideoCursor.getInt(idColumn);
                int bucketId = origVideoCursor.getInt(bucketIdColumn);
                String bucketName = origVideoCursor.getString(bucketNameColumn);
                String path = origVideoCursor.getString(pathColumn);
                long date = origVideoCursor.getLong(dateTakenColumn);
                long duration = origVideoCursor.getLong(durationColumn);
                int width = origVideoCursor.getInt(widthColumn);
                int height = origVideoCursor.getInt(heightColumn);
                long size = origVideoCursor.getLong(sizeColumn);
                long dateModified = origVideoCursor.getLong(modifiedDateColumn);
                // only mp4/3gp files with a known duration are taken; skipped rows don't check the limit
                if (path == null || path.length() == 0 || (!path.endsWith("mp4") && !path.endsWith("3gp")) || duration == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("file://");
                builder.append(path);
                MediaStoreEntry entry = MediaStoreEntry.ofVideo(id, Uri.parse(builder.toString()), duration, date, width, height, size, dateModified);
                addToAlbum(albums, albumsById, allAlbumEntry, entry, bucketId, bucketName, path);
            } catch (Exception e) {
                L.error(e, TAG);
            }
            // Same rule as readImages: stop once the shared all-entries count reaches limit,
            // unless limit is -1.
            if (!(limit == -1 || allAlbumEntry.getEntryCount() < limit)) {
                break;
            }
        }
        FileUtils.Companion.close(origVideoCursor);
        return albums;
    }

    /**
     * Keeps only entries younger than maxAge milliseconds by dateTaken. The scan of each album
     * stops at the first older entry when sorted by dateTaken; under API 29 and later sorting is
     * by dateModified, so every entry is checked. maxAge of 0 or less
     * returns the list unchanged.
     */
    static ArrayList<AlbumEntry> filterByAge(ArrayList<AlbumEntry> albums, long maxAge) {
        // Returns the very list it was given, so the cache and the callback then share one
        // instance.
        if (maxAge <= 0) {
            return albums;
        }
        ArrayList<AlbumEntry> result = new ArrayList<>();

        for (AlbumEntry album : albums) {
            if (album.getBucketEntries() != null && album.getBucketEntries().size() > 0) {
                // Created only when the first recent entry is found, so an album with no recent
                // entries is dropped. The copy keeps the original cover even if that entry is
                // filtered out.
                AlbumEntry newAlbum = null;
                for (MediaStoreEntry entry : album.getBucketEntries()) {
                    // Age is measured against the current clock for each entry. With maxAge
                    // 86400000, an entry taken two days earlier fails the test.
                    if (System.currentTimeMillis() - entry.dateTaken < maxAge) {
                        if (newAlbum == null) {
                            newAlbum = new AlbumEntry(album.getBucketId(), album.getBucketName());
                            newAlbum.setCameraBucket(album.isCameraBucket());
                            newAlbum.setCoverEntry(album.getCoverEntry());
                        }
                        newAlbum.addEntry(entry);
                    } else if (!isAndroidQOrLater()) {
                        break;
                    }
                }
                if (newAlbum != null) {
                    result.add(newAlbum);
                }
            }
        }

        return result;
    }

    /**
     * Lazily creates the single instance; the class lock keeps two threads from both creating one
     * on first use.
     */
    public static MediaStoreController getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MediaStoreController.class) {
            if (instance == null) {
                instance = new MediaStoreController();
            }
        }
        return instance;
    }

    private static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * Wraps an age-filtered load with no entry cap in a Single. Subscription runs on the
     * VkExecutors scheduler, which submits the load, and the result is observed on the Android
     * main thread.
     */
    public Single<ArrayList<AlbumEntry>> observeAlbums(int type, String allTitle, long maxAge) {
        return Single.create(new SingleOnSubscribe<ArrayList<AlbumEntry>>() {
            public void subscribe(SingleEmitter<ArrayList<AlbumEntry>> emitter) throws Exception {
                loadAlbums(type, allTitle, maxAge, new AlbumsCallback() {
                    @Override
                    public void onAlbumsLoaded(ArrayList<AlbumEntry> albums) {
                        // A disposed subscriber receives nothing, but the load itself still runs
                        // to the end.
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(albums);
                        }
                    }
                });
            }
        }).subscribeOn(VkExecutors.INSTANCE.getScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Null until the first image-only load has been delivered.
     */
    @Nullable
    public ArrayList<AlbumEntry> getImageAlbums() {
        return imageAlbums;
    }

    /**
     * Null until the first load of type 111 has been delivered.
     */
    @Nullable
    public ArrayList<AlbumEntry> getAllAlbums() {
        return allAlbums;
    }

    /**
     * Never null. It returns a new empty list when that type has not loaded yet or is not 111, 222
     * or 333; otherwise it returns the cached unfiltered list itself.
     */
    @NonNull
    public ArrayList<AlbumEntry> getAlbums(int type) {
        ArrayList<AlbumEntry> albums = null;
        if (type == 111) {
            albums = allAlbums;
        } else if (type == 222) {
            albums = imageAlbums;
        } else if (type == 333) {
            albums = videoAlbums;
        }
        return albums == null ? new ArrayList<>() : albums;
    }

    /**
     * Caps the number of entries and applies no age filter.
     */
    public void loadAlbums(int type, String allTitle, int limit, AlbumsCallback callback) {
        queryAndDeliver(type, allTitle, 0, limit, callback);
    }

    /**
     * Filters by age and places no cap on entries.
     */
    public void loadAlbums(int type, String allTitle, long maxAge, AlbumsCallback callback) {
        queryAndDeliver(type, allTitle, maxAge, -1, callback);
    }

    /**
     * Loads everything, with no cap and no age filter.
     */
    public void loadAlbums(int type, String allTitle, AlbumsCallback callback) {
        loadAlbums(type, allTitle, 0L, callback);
    }

    public void findEntry(final Uri path, final EntryCallback callback) {
        loadAlbums(222, "", new AlbumsCallback() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumEntry> albums) {
                if (albums == null || albums.isEmpty()) {
                    callback.onEntryFound(null);
                    return;
                }
                for (MediaStoreEntry entry : albums.get(0).getBucketEntries()) {
                    if (entry.uri.equals(path)) {
                        callback.onEntryFound(entry);
                        return;
                    }
                }
                callback.onEntryFound(null);
            }
        });
    }
}
