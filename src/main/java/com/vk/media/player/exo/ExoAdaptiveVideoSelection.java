package com.vk.media.player.exo;

import android.graphics.Point;
import android.os.SystemClock;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.j0.e;
import com.google.android.exoplayer2.trackselection.c;
import com.google.android.exoplayer2.trackselection.j;
import com.google.android.exoplayer2.trackselection.k;
import com.google.android.exoplayer2.upstream.g;
import com.google.android.exoplayer2.upstream.p;
import com.google.android.exoplayer2.util.h0;
import com.vk.log.L;
import com.vk.media.player.ExoPlayerBase;
import com.vk.media.player.PlayerTypes;
import com.vk.media.player.video.ExoVideoSource1;
import com.vk.media.player.video.ExoVideoSource2;
import com.vk.metrics.eventtracking.VkTracker;

import java.util.List;

/**
 * Adaptive video track selection that caps tracks to the display's pixel count, can be pinned to
 * one index, and in portrait may prefer a track one step above the first narrower, lower-bitrate
 * one.
 */
public class ExoAdaptiveVideoSelection extends c
{
    private final ExoPlayerBase player;
    private final SparseIntArray trackAspects;

    private boolean initialized;
    private boolean fallbackApplied;
    private int preferredIndex = -1;
    private int forcedIndex = -1;
    private int maxPixels = 0;

    private static final String TAG = "com.vk.media.player.exo.b";

    public static final class AdaptiveSelectionFactory implements j.b
    {
        private final ExoPlayerBase player;
        private ExoAdaptiveVideoSelection lastSelection;

        public AdaptiveSelectionFactory(ExoPlayerBase player1, p m)
        {
            player = player1;
        }

        @Override
        public j[] a(j.a[] a, g bandwidthMeter)
        {
            return k.a(this, a, bandwidthMeter);
        }

        @Override
        public j a(TrackGroup group, g bandwidthMeter, int... tracks)
        {
            // Each new selection reuses the previous selection's aspect map, so callers holding
            // the map from getTrackAspects keep seeing updates.
            SparseIntArray trackAspects = lastSelection == null ? new SparseIntArray() : lastSelection.trackAspects;
            lastSelection = new ExoAdaptiveVideoSelection(trackAspects, group, tracks, player, bandwidthMeter);
            return lastSelection;
        }

        @Nullable
        public ExoAdaptiveVideoSelection getLastSelection()
        {
            return lastSelection;
        }

        public boolean isFormatAllowed(@Nullable Format format)
        {
            // The screen-size check applies only before any selection exists; once one is created
            // it disables oversized tracks itself, so every format passes here.
            if (lastSelection == null)
            {
                Point size = h0.c(player.getContext());
                // Compares pixel counts, not sides, so a 1920x1080 format passes on a 1080x1920
                // screen.
                if (format != null && format.G * format.H > size.x * size.y)
                {
                    L.a(TAG, "incorrect format " + format.toString() + " max " + size.y + "x" + size.x);
                    return false;
                }
            }

            return true;
        }
    }

    private ExoAdaptiveVideoSelection(SparseIntArray trackAspects, TrackGroup group, int[] tracks, ExoPlayerBase player, g bandwidthMeter)
    {
        // The timing and fraction arguments are passed through to the base adaptive selection
        // unchanged.
        super(group, tracks, bandwidthMeter, 10_000L, 25_000L, 25_000L, 0.75f, 0.75f, 2000, com.google.android.exoplayer2.util.g.a);

        this.player = player;
        this.trackAspects = trackAspects;
    }

    @Override
    public int a()
    {
        // A forced index beats the preferred index, which beats the base adaptive choice; -1 means
        // unset for both.
        if (forcedIndex > -1)
        {
            return forcedIndex;
        }

        return preferredIndex > -1 ? preferredIndex : super.a();
    }

    @Override
    public void a(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List<? extends com.google.android.exoplayer2.source.j0.d> queue, e[] mediaChunkIterators)
    {
        // Oversized tracks are disabled and aspects filled only on the first evaluation, when the
        // context and tracks are first used here.
        if (!initialized)
        {
            initialized = true;
            disableOversizedTracks();
            updateTrackAspects();
        }

        super.a(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);
        // Runs after the base update so super.a() reflects the freshly chosen track.
        updatePreferredTrack();
    }

    private boolean hasFormatWithSize(int width, int height)
    {
        TrackGroup group = e();

        if (group != null)
        {
            for (int i = 0; i < group.a; i++)
            {
                Format format = group.b(i);

                if (format.H == height && format.G == width)
                {
                    return true;
                }
            }
        }

        return false;
    }

    private void updateTrackAspects()
    {
        trackAspects.clear();
        for (int i = 0; i < length(); i++)
        {
            Format format = a(i);
            // Longer side becomes w and shorter h, so portrait and landscape encodings of one size
            // map to the same quality.
            int w = Math.max(format.G, format.H);
            int h = Math.min(format.G, format.H);
            trackAspects.put(i, PlayerTypes.qualityForSize(w, h));
        }
    }

    private void updatePreferredTrack()
    {
        Point size = h0.c(player.getContext());
        // Only in portrait (width < height); in landscape preferredIndex keeps its last value.
        if (size.x < size.y)
        {
            int mainIndex = super.a();
            Format mainFormat = a(mainIndex);
            long nowMs = SystemClock.elapsedRealtime();
            int track = -1;
            // Starts at 1 because the result is i - 1; the first track that has lower bitrate than
            // the current one, is narrower than the screen and is not blacklisted yields the track
            // just before it.
            for (int i = 1; i < length(); i++)
            {
                Format format = a(i);
                if (mainFormat.e > format.e &&
                        format.G < size.x &&
                        !b(i, nowMs))
                {
                    track = i - 1;
                    if (track == mainIndex)
                    {
                        // Choosing the current track again adds nothing, so the preference is
                        // cleared and the base choice stands.
                        track = -1;
                    }
                    break;
                }
            }

            preferredIndex = track;
        }
    }

    private void disableOversizedTracks()
    {
        Point size = h0.c(player.getContext());
        maxPixels = size.x * size.y;

        int count = length();
        int totalDisabled = 0;
        for (int i = 0; i < count; i++)
        {
            // A zero screen size disables nothing.
            if (maxPixels > 0)
            {
                Format format = a(i);
                int frameSize = format.G * format.H;
                boolean disable = frameSize > maxPixels;

                if (disable)
                {
                    ++totalDisabled;
                    // Blacklists the track for Integer.MAX_VALUE ms, in effect for the life of
                    // this selection.
                    a(i, (long) Integer.MAX_VALUE);
                    // keep at least one track enabled
                    if (count - totalDisabled == 1)
                    {
                        break;
                    }
                }

                L.a(
                    TAG, (disable ? "disable" : "enable") + " format " + format.toString()
                    + " max " + size.x + "x" + size.y);
            }
        }
    }

    public void onOutputFormat(Format format)
    {
        // Only one fallback per selection; skipped before the first evaluation (maxPixels 0) or
        // with a single track.
        if (format == null || fallbackApplied || maxPixels == 0 || length() == 1)
        {
            return;
        }

        int width = format.G;
        int height = format.H;
        Format selectedFormat = a(a());

        // Mismatch in both width and height and no track of the decoded size means the output
        // doesn't match any listed format.
        if (selectedFormat.G != width && selectedFormat.H != height && !hasFormatWithSize(width, height))
        {
            fallbackApplied = true;
            // Blacklists track 0, and track 1 when more than two remain, so at least one track is
            // left selectable.
            a(0, (long) Integer.MAX_VALUE);
            if (length() > 2)
            {
                a(1, (long) Integer.MAX_VALUE);
            }

            if (false && player != null)
            {
                ExoVideoSource1 source = player.getVideoSource();
                if (source instanceof ExoVideoSource2)
                {
                    ExoVideoSource2 source2 = (ExoVideoSource2) source;
                    VkTracker.INSTANCE.track(ExoMediaEventsFactory.createFormatErrorEvent(source2.getUrl(), source2.getContentType()));
                }
            }
        }
    }

    public void setForcedIndex(int index)
    {
        forcedIndex = index;
    }

    public SparseIntArray getTrackAspects()
    {
        return trackAspects;
    }
}
