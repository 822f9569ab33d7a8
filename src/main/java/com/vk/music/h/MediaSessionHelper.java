/*
 * Keeps an Android media session in step with the music player: update turns a play state and
 * track info into a playback state, and then into metadata with cover art. The constructor creates
 * the session through startSession, and stopSession tears it down; the started flag makes repeated
 * calls to either one do nothing. In immediate mode, update only pushes state to the session that
 * already exists. Otherwise, a STOPPED state releases the session, and any other state recreates
 * it if needed before pushing. Cover art loads on the io scheduler, and metadata is applied on the
 * main thread, with no art when there is no image URL or loading fails.
 */
package com.vk.music.h;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.vk.dto.music.MusicTrack;
import com.vk.imageloader.ImageScreenSize;
import com.vk.imageloader.VKImageLoader;
import com.vk.log.L;
import com.vk.music.broadcast.MediaButtonEventReceiver;
import com.vk.music.logger.MusicLogger;
import com.vk.music.player.PlayState;
import com.vk.music.player.PlayerTrack;
import com.vk.music.player.TrackInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MediaSessionHelper {
    /**
     * Application context taken in the constructor; used to build the session and the media button
     * intents.
     */
    private final Context context;
    @NonNull
    private final MediaSessionCompat.Callback callback;
    /**
     * Set by startSession and cleared by stopSession, so neither one creates or releases the
     * session twice.
     */
    @GuardedBy("this")
    private boolean started;

    /**
     * Null after stopSession, so getSession can return null.
     */
    private MediaSessionCompat session;

    /**
     * When true, update never starts or stops the session itself.
     */
    private boolean immediate;

    public MediaSessionHelper(Context context, @NonNull MediaSessionCompat.Callback callback, boolean immediate) {
        this.context = context.getApplicationContext();
        this.immediate = immediate;

        this.callback = callback;

        // The session exists right after construction, in both modes.
        startSession();
    }

    /**
     * Publishes metadata for the track, and does nothing when there is no active session or no
     * track. currentIndex is zero-based: index 0 with count 5 is published as track 1 of 5.
     */
    private void updateMetadata(final TrackInfo trackInfo, Bitmap bitmap, int currentIndex, int count) {
        MusicTrack track = trackInfo.getMusicTrack();
        if (session == null || !session.isActive() || track == null) {
            return;
        }

        try {
            MusicLogger.d(
                    "updateMetadata",
                    "artist", track.artist,
                    "title", track.title,
                    "bitmap", bitmap
            );

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            // A track with no album gets an empty album string.
            builder.putString("android.media.metadata.ALBUM", track.album == null ? "" : track.album.getTitle())
                    .putString("android.media.metadata.ALBUM_ARTIST", track.artist)
                    .putString("android.media.metadata.ARTIST", track.artist)
                    .putString("android.media.metadata.TITLE", track.title)
                    .putLong("android.media.metadata.DURATION", trackInfo.getDuration())
                    .putLong("android.media.metadata.TRACK_NUMBER", currentIndex + 1)
                    .putLong("android.media.metadata.NUM_TRACKS", count);

            // A recycled bitmap is skipped, so the metadata is sent without art.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (bitmap.getConfig() == null) {
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
                // bitmaps without a known config are copied to ARGB_8888 first
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
            }

            session.setMetadata(builder.build());

        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller never sees an exception from here.
            L.e("error: can't apply meta data " + e);
        }
    }

    @SuppressLint("CheckResult")
    private void updatePlaybackState(final PlayState playState, final TrackInfo trackInfo, final int currentIndex, final int count) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_STOP
                                | PlaybackStateCompat.ACTION_REWIND
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_SEEK_TO
                );

        // Any other PlayState value leaves the builder without a state set.
        switch (playState) {
            case PLAYING:
                stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, trackInfo.getPosition(), 1.0f);
                break;

            case STOPPED:
                stateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0, 1.0f);
                break;

            case PAUSED:
                stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, trackInfo.getPosition(), 1.0f);
                break;
        }

        // The builder is made before this check but is discarded when there is no session.
        if (session == null) {
            return;
        }

        session.setPlaybackState(stateBuilder.build());

        PlayerTrack playerTrack = trackInfo.getPlayerTrack();
        // Without a player track, no metadata is refreshed, but the session is still marked
        // active.
        if (playerTrack != null) {
            String imageUrl = playerTrack.getMusicTrack().getImageUrl(ImageScreenSize.MID.getSize());
            // With no image URL, metadata is published at once without art.
            if (TextUtils.isEmpty(imageUrl)) {
                //noinspection ConstantConditions
                updateMetadata(trackInfo, null, currentIndex, count);
            } else {
                //noinspection ConstantConditions
                VKImageLoader.loadBitmap(Uri.parse(imageUrl), ImageScreenSize.MID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bmp) throws Exception {
                                // The session may have been stopped in the meantime; in that case
                                // updateMetadata returns early.
                                MediaSessionHelper.this.updateMetadata(trackInfo, bmp, currentIndex, count);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MediaSessionHelper.this.updateMetadata(trackInfo, null, currentIndex, count);
                            }
                        });
            }
        }

        // Every update that gets past the null check marks the session active.
        session.setActive(true);
    }

    /**
     * Non-immediate path: STOPPED releases the session without publishing a stopped state, and
     * other states first make sure a session exists.
     */
    private void dispatchState(PlayState playState, TrackInfo trackInfo, int currentIndex, int count) {
        if (playState == PlayState.STOPPED) {
            stopSession();
        } else {
            startSession();
            updatePlaybackState(playState, trackInfo, currentIndex, count);
        }
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    /**
     * currentIndex and count reach the metadata as track number (currentIndex + 1) and total
     * tracks.
     */
    public void update(PlayState playState, final TrackInfo trackInfo, final int currentIndex, final int count) {
        if (immediate) {
            updatePlaybackState(playState, trackInfo, currentIndex, count);
        } else {
            dispatchState(playState, trackInfo, currentIndex, count);
        }
    }

    /**
     * Creates a session that receives hardware media buttons through MediaButtonEventReceiver and
     * transport controls through callback. A call while already started does nothing. The new
     * session stays inactive until updatePlaybackState activates it.
     */
    public void startSession() {
        if (started) {
            return;
        }

        started = true;

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null, context, MediaButtonEventReceiver.class);
        PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
        ComponentName mediaButtonComponentName = new ComponentName(context, MediaButtonEventReceiver.class);

        session = new MediaSessionCompat(context, "VK Music", mediaButtonComponentName, mediaButtonPendingIntent);
        session.setCallback(callback);
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    /**
     * Deactivates and releases the session, then drops the reference, so a later startSession
     * builds a fresh one.
     */
    public void stopSession() {
        if (!started) {
            return;
        }

        started = false;

        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
    }

    /**
     * Capability questions about playback: whether the current item can be played, sought and
     * repeated.
     */
    public interface Callbacks {

        boolean isPlayable();

        boolean isSeekable();

        boolean isRepeatable();
    }
}
