package com.vk.media.player.exo;

import android.net.Uri;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.i;
import com.google.android.exoplayer2.e0;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.q0.b_2;
import com.google.android.exoplayer2.q0.c;
import com.google.android.exoplayer2.q0.c$a;
import com.google.android.exoplayer2.r0.d;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.a0$b;
import com.google.android.exoplayer2.source.a0$c;
import com.google.android.exoplayer2.trackselection.l;
import com.google.android.exoplayer2.upstream.HttpDataSource$InvalidResponseCodeException;
import com.vk.media.player.PlayerAnalytics;
import com.vk.media.player.VideoHelper;

import java.io.IOException;

/**
 * Analytics listener that reports load completions and load errors to the shared PlayerAnalytics
 * listener; all other events go to the default handlers in b_2.
 */
public class ExoMediaSourceAnalyticsListener implements c
{
    private String fallbackUrl;
    private boolean enabled = true;

    private int getHttpErrorCode(@NonNull IOException exception)
    {
        // Only HTTP response errors carry a code; any other IOException reports 0.
        if ((Object) exception instanceof HttpDataSource$InvalidResponseCodeException)
        {
            return ((HttpDataSource$InvalidResponseCodeException) (Object) exception).responseCode;
        }

        return 0;
    }

    private String toUrlString(@Nullable Uri url)
    {
        // Null URIs are reported as the URL set with setFallbackUrl, which may itself be null.
        return url == null ? fallbackUrl : url.toString();
    }

    @Override
    public void a(c$a eventTime)
    {
        b_2.b(this, eventTime);
    }

    @Override
    public void a(c$a eventTime, float volume)
    {
        b_2.a(this, eventTime, volume);
    }

    @Override
    public void a(c$a eventTime, int value)
    {
        b_2.d(this, eventTime, value);
    }

    @Override
    public void a(c$a eventTime, int width, int height)
    {
        b_2.a(this, eventTime, width, height);
    }

    @Override
    public void a(c$a eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
        b_2.a(this, eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void a(c$a eventTime, int count, long durationMs)
    {
        b_2.a(this, eventTime, count, durationMs);
    }

    @Override
    public void a(c$a eventTime, int value, long first, long second)
    {
        b_2.b(this, eventTime, value, first, second);
    }

    @Override
    public void a(c$a eventTime, int trackType, Format format)
    {
        b_2.a(this, eventTime, trackType, format);
    }

    @Override
    public void a(c$a eventTime, int trackType, d decoderCounters)
    {
        b_2.b(this, eventTime, trackType, decoderCounters);
    }

    @Override
    public void a(c$a eventTime, int trackType, String decoderName, long initializationDurationMs)
    {
        b_2.a(this, eventTime, trackType, decoderName, initializationDurationMs);
    }

    @Override
    public void a(c$a eventTime, @Nullable Surface surface)
    {
        b_2.a(this, eventTime, surface);
    }

    @Override
    public void a(c$a eventTime, ExoPlaybackException error)
    {
        b_2.a(this, eventTime, error);
    }

    @Override
    public void a(c$a eventTime, i audioAttributes)
    {
        b_2.a(this, eventTime, audioAttributes);
    }

    @Override
    public void a(c$a eventTime, e0 playbackParameters)
    {
        b_2.a(this, eventTime, playbackParameters);
    }

    @Override
    public void a(c$a eventTime, Metadata metadata)
    {
        b_2.a(this, eventTime, metadata);
    }

    @Override
    public void a(c$a eventTime, TrackGroupArray trackGroups, l trackSelections)
    {
        b_2.a(this, eventTime, trackGroups, trackSelections);
    }

    @Override
    public void a(c$a eventTime, a0$b loadEventInfo, a0$c mediaLoadData)
    {
        PlayerAnalytics.Listener analytics = VideoHelper.INSTANCE.getAnalytics();
        // Analytics may be absent; nothing is reported then, and also while disabled.
        if (enabled && analytics != null)
        {
            // Passes loadEventInfo fields c and b with error code 0 and no exception for a
            // successful load.
            analytics.reportLoad(toUrlString(loadEventInfo.a.a), loadEventInfo.c, loadEventInfo.b, 0, null, null);
        }
    }

    @Override
    public void a(c$a eventTime, a0$b loadEventInfo, a0$c mediaLoadData, IOException error, boolean wasCanceled)
    {
        PlayerAnalytics.Listener analytics = VideoHelper.INSTANCE.getAnalytics();
        if (enabled && analytics != null)
        {
            // Failed loads report zero for both numeric fields plus the HTTP code and the
            // exception; wasCanceled does not change what is sent.
            analytics.reportLoad(toUrlString(loadEventInfo.a.a), 0L, 0L, getHttpErrorCode(error), null, error);
        }
    }

    @Override
    public void a(c$a eventTime, a0$c mediaLoadData)
    {
        b_2.a(this, eventTime, mediaLoadData);
    }

    @Override
    public void a(c$a eventTime, Exception error)
    {
        b_2.a(this, eventTime, error);
    }

    @Override
    public void a(c$a eventTime, boolean value)
    {
        b_2.a(this, eventTime, value);
    }

    @Override
    public void a(c$a eventTime, boolean playWhenReady, int playbackState)
    {
        b_2.a(this, eventTime, playWhenReady, playbackState);
    }

    /**
     * Used by toUrlString when an event has no URI.
     */
    public void setFallbackUrl(String fallbackUrl)
    {
        this.fallbackUrl = fallbackUrl;
    }

    /**
     * When false, the load callbacks report nothing; other events are unaffected.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void b(c$a eventTime)
    {
        b_2.f(this, eventTime);
    }

    @Override
    public void b(c$a eventTime, int value)
    {
        b_2.a(this, eventTime, value);
    }

    @Override
    public void b(c$a eventTime, int value, long first, long second)
    {
        b_2.a(this, eventTime, value, first, second);
    }

    @Override
    public void b(c$a eventTime, int trackType, d decoderCounters)
    {
        b_2.a(this, eventTime, trackType, decoderCounters);
    }

    @Override
    public void b(c$a eventTime, a0$b loadEventInfo, a0$c mediaLoadData)
    {
        b_2.a(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void c(c$a eventTime)
    {
        b_2.e(this, eventTime);
    }

    @Override
    public void c(c$a eventTime, int value)
    {
        b_2.b(this, eventTime, value);
    }

    @Override
    public void c(c$a eventTime, a0$b loadEventInfo, a0$c mediaLoadData)
    {
        b_2.c(this, eventTime, loadEventInfo, mediaLoadData);
    }

    @Override
    public void d(c$a eventTime)
    {
        b_2.i(this, eventTime);
    }

    @Override
    public void d(c$a eventTime, int value)
    {
        b_2.c(this, eventTime, value);
    }

    @Override
    public void e(c$a eventTime)
    {
        b_2.c(this, eventTime);
    }

    @Override
    public void f(c$a eventTime)
    {
        b_2.h(this, eventTime);
    }

    @Override
    public void g(c$a eventTime)
    {
        b_2.d(this, eventTime);
    }

    @Override
    public void h(c$a eventTime)
    {
        b_2.a(this, eventTime);
    }

    @Override
    public void i(c$a eventTime)
    {
        b_2.g(this, eventTime);
    }
}
