/*
 * Forwards the player's completed and failed loads as one report call each, substituting a preset
 * URL when the request has none.
 */
package com.vk.media.player.exo;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.vk.media.player.PlayerAnalytics;
import com.vk.media.player.VideoHelper;

import java.io.IOException;

/**
 * Analytics listener that reports load completions and load errors to the shared PlayerAnalytics
 * listener; all other events go to the interface's default handlers.
 */
public class ExoMediaSourceAnalyticsListener implements AnalyticsListener
{
    /**
     * Used only when a load's data spec carries no URI.
     */
    private String fallbackUrl;
    private boolean enabled = true;

    /**
     * Only HTTP status failures carry a code; other IO errors, such as connection failures, report
     * 0.
     */
    private int getHttpErrorCode(@NonNull IOException exception)
    {
        if ((Object) exception instanceof HttpDataSource.InvalidResponseCodeException)
        {
            return ((HttpDataSource.InvalidResponseCodeException) (Object) exception).responseCode;
        }

        return 0;
    }

    private String toUrlString(@Nullable Uri url)
    {
        return url == null ? fallbackUrl : url.toString();
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData)
    {
        // The analytics listener is fetched on every event, so reporting starts once one is
        // registered and stops while it is null.
        PlayerAnalytics.Listener analytics = VideoHelper.INSTANCE.getAnalytics();
        if (enabled && analytics != null)
        {
            // Passes the load duration and bytes loaded with error code 0 and no exception for a
            // successful load.
            analytics.reportLoad(toUrlString(loadEventInfo.dataSpec.uri), loadEventInfo.loadDurationMs, loadEventInfo.bytesLoaded, 0, null, null);
        }
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled)
    {
        PlayerAnalytics.Listener analytics = VideoHelper.INSTANCE.getAnalytics();
        if (enabled && analytics != null)
        {
            // Failed loads report zero duration and bytes; wasCanceled is not passed on.
            analytics.reportLoad(toUrlString(loadEventInfo.dataSpec.uri), 0L, 0L, getHttpErrorCode(error), null, error);
        }
    }

    public void setFallbackUrl(String fallbackUrl)
    {
        this.fallbackUrl = fallbackUrl;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

}
