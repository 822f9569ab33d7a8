/*
 * Adaptive video track selection that narrows and biases ExoPlayer's bandwidth-driven choice using
 * the current display size. On its first update it permanently blacklists tracks with more pixels
 * than the display, then fills a per-track quality map that selections from the same factory
 * share. After each base update, in portrait it may prefer a lower track, and a forced index
 * overrides every other choice. onOutputFormat blacklists the top tracks once when the decoded
 * output size matches neither the selected track nor any track in the group.
 */
package com.vk.media.player.exo;

import android.graphics.Point;
import android.os.SystemClock;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.ImmutableList;
import com.vk.log.L;
import com.vk.media.player.ExoPlayerBase;
import com.vk.media.player.PlayerTypes;
import com.vk.media.player.video.VideoSource;
import com.vk.media.player.video.VideoFileSource;
import com.vk.metrics.eventtracking.VkTracker;

import java.util.List;

public class ExoAdaptiveVideoSelection extends AdaptiveTrackSelection
{
    private final ExoPlayerBase player;
    /**
     * Quality per selection index, keyed by index; the factory hands the same instance to each new
     * selection, so holders of it see refills.
     */
    private final SparseIntArray trackAspects;

    private boolean initialized;
    private boolean fallbackApplied;
    /**
     * -1 means no preference, so getSelectedIndex falls back to the base adaptive choice.
     */
    private int preferredIndex = -1;
    private int forcedIndex = -1;
    /**
     * Display pixel area captured in disableOversizedTracks; it stays 0 until then, and
     * onOutputFormat does nothing while it is 0.
     */
    private int maxPixels = 0;

    private static final String TAG = "com.vk.media.player.exo.b";

    public static final class AdaptiveSelectionFactory implements ExoTrackSelection.Factory
    {
        private final ExoPlayerBase player;
        private ExoAdaptiveVideoSelection lastSelection;

        public AdaptiveSelectionFactory(ExoPlayerBase player1, DefaultBandwidthMeter m)
        {
            player = player1;
        }

        @Override
        public ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] a, BandwidthMeter bandwidthMeter, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline)
        {
            // Each definition becomes one of these selections, so lastSelection ends up as the one
            // created last.
            return TrackSelectionUtil.createTrackSelectionsForDefinitions(a, definition -> createTrackSelection(definition.group, bandwidthMeter, definition.tracks));
        }

        public ExoTrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks)
        {
            // Reusing the previous map keeps one shared instance; the new selection clears and
            // refills it on its first update.
            SparseIntArray trackAspects = lastSelection == null ? new SparseIntArray() : lastSelection.trackAspects;
            lastSelection = new ExoAdaptiveVideoSelection(trackAspects, group, tracks, player, bandwidthMeter);
            return lastSelection;
        }

        @Nullable
        public ExoAdaptiveVideoSelection getLastSelection()
        {
            return lastSelection;
        }

        /**
         * Only filters before any selection exists; e.g. on a 1080x1920 display, a 3840x2160
         * format is rejected because 8294400 > 2073600 pixels.
         */
        public boolean isFormatAllowed(@Nullable Format format)
        {
            if (lastSelection == null)
            {
                Point size = Util.getCurrentDisplayModeSize(player.getContext());
                if (format != null && format.width * format.height > size.x * size.y)
                {
                    L.debug(TAG, "incorrect format " + format.toString() + " max " + size.y + "x" + size.x);
                    return false;
                }
            }

            return true;
        }
    }

    private ExoAdaptiveVideoSelection(SparseIntArray trackAspects, TrackGroup group, int[] tracks, ExoPlayerBase player, BandwidthMeter bandwidthMeter)
    {
        // Library arguments in order: 10 s before switching up, 25 s before switching down, 25 s
        // retained after discard, 0.75 bandwidth fraction, 0.75 buffered fraction to the live
        // edge.
        super(group, tracks, TrackSelection.TYPE_UNSET, bandwidthMeter, 10_000L, 25_000L, 25_000L, 0.75f, 0.75f, ImmutableList.of(), Clock.DEFAULT);

        this.player = player;
        this.trackAspects = trackAspects;
    }

    @Override
    public int getSelectedIndex()
    {
        // A forced index wins over the portrait preference and the bandwidth choice, and it is not
        // range-checked.
        if (forcedIndex > -1)
        {
            return forcedIndex;
        }

        return preferredIndex > -1 ? preferredIndex : super.getSelectedIndex();
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators)
    {
        if (!initialized)
        {
            initialized = true;
            disableOversizedTracks();
            updateTrackAspects();
        }

        super.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);
        // Runs after the base update so super.getSelectedIndex() reflects the freshly chosen track.
        updatePreferredTrack();
    }

    private boolean hasFormatWithSize(int width, int height)
    {
        TrackGroup group = getTrackGroup();

        if (group != null)
        {
            // Scans the whole group, including tracks outside this selection and tracks that are
            // blacklisted.
            for (int i = 0; i < group.length; i++)
            {
                Format format = group.getFormat(i);

                if (format.height == height && format.width == width)
                {
                    return true;
                }
            }
        }

        return false;
    }

    private void updateTrackAspects()
    {
        // Keys are selection indices, so entries from a previous selection are dropped first.
        trackAspects.clear();
        for (int i = 0; i < length(); i++)
        {
            Format format = getFormat(i);
            // Long side first makes orientation irrelevant: 720x1280 and 1280x720 both give
            // w=1280, h=720.
            int w = Math.max(format.width, format.height);
            int h = Math.min(format.width, format.height);
            trackAspects.put(i, PlayerTypes.qualityForSize(w, h));
        }
    }

    private void updatePreferredTrack()
    {
        Point size = Util.getCurrentDisplayModeSize(player.getContext());
        // Only in portrait; in landscape preferredIndex keeps its last value.
        if (size.x < size.y)
        {
            int mainIndex = super.getSelectedIndex();
            Format mainFormat = getFormat(mainIndex);
            long nowMs = SystemClock.elapsedRealtime();
            int track = -1;
            // The library orders tracks by decreasing bitrate, so a qualifying i lies below the
            // main track. Example: main 0, widths 1920, 1280, 854, 640, screen width 720: i=3
            // qualifies, giving track 2.
            for (int i = 1; i < length(); i++)
            {
                Format format = getFormat(i);
                if (mainFormat.bitrate > format.bitrate &&
                        format.width < size.x &&
                        !isBlacklisted(i, nowMs))
                {
                    // Takes the track just above the first qualifying one; if that is the main
                    // track itself, no preference is set.
                    track = i - 1;
                    if (track == mainIndex)
                    {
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
        Point size = Util.getCurrentDisplayModeSize(player.getContext());
        // If the display size is zero, maxPixels is 0 and the loop disables nothing.
        maxPixels = size.x * size.y;

        int count = length();
        int totalDisabled = 0;
        for (int i = 0; i < count; i++)
        {
            if (maxPixels > 0)
            {
                Format format = getFormat(i);
                int frameSize = format.width * format.height;
                boolean disable = frameSize > maxPixels;

                if (disable)
                {
                    ++totalDisabled;
                    // An Integer.MAX_VALUE millisecond exclusion is about 24.8 days, effectively
                    // permanent for playback.
                    blacklist(i, (long) Integer.MAX_VALUE);
                    // keep at least one track enabled
                    if (count - totalDisabled == 1)
                    {
                        break;
                    }
                }

                L.debug(
                    TAG, (disable ? "disable" : "enable") + " format " + format.toString()
                    + " max " + size.x + "x" + size.y);
            }
        }
    }

    public void onOutputFormat(Format format)
    {
        // Runs at most once, only after the oversized check has run, and never with a single
        // track.
        if (format == null || fallbackApplied || maxPixels == 0 || length() == 1)
        {
            return;
        }

        int width = format.width;
        int height = format.height;
        Format selectedFormat = getFormat(getSelectedIndex());

        // Both width and height must differ from the selected track, and the size must exist
        // nowhere in the group.
        if (selectedFormat.width != width && selectedFormat.height != height && !hasFormatWithSize(width, height))
        {
            fallbackApplied = true;
            // Indices 0 and 1 hold the highest bitrates; index 1 is kept when only two tracks
            // exist, so one remains.
            blacklist(0, (long) Integer.MAX_VALUE);
            if (length() > 2)
            {
                blacklist(1, (long) Integer.MAX_VALUE);
            }

            if (false && player != null)
            {
                VideoSource source = player.getVideoSource();
                if (source instanceof VideoFileSource)
                {
                    VideoFileSource source2 = (VideoFileSource) source;
                    VkTracker.INSTANCE.track(ExoMediaEventsFactory.createFormatErrorEvent(source2.getUrl(), source2.getContentType()));
                }
            }
        }
    }

    /**
     * Passing -1 clears the override.
     */
    public void setForcedIndex(int index)
    {
        forcedIndex = index;
    }

    public SparseIntArray getTrackAspects()
    {
        return trackAspects;
    }
}
