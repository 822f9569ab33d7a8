/*
 * OkHttp-backed data source factory that routes each HTTP call through newCall, where HLS requests
 * may be redirected while a proxy is enabled. Playlist (.m3u8) requests record their directory
 * path against their original host. Segment (.ts) requests aimed at the proxy host are then sent
 * to the recorded host of the playlist with the same directory, while .mp4 and other requests pass
 * through unchanged.
 */
package com.vk.media.player.exo;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.vk.core.network.Network;
import com.vk.log.L;

import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HlsVKProxySupportDataSourceFactory implements DataSource.Factory
{
    /**
     * Directory path of a playlist mapped to the host it was requested from; entries are never
     * removed.
     */
    private final Map<String, String> manifestUrls = new ConcurrentHashMap<>();
    private DataSource.Factory upstreamFactory;
    private boolean proxyEnabled;

    public HlsVKProxySupportDataSourceFactory(TransferListener transferListener)
    {
        // The proxy state is read once, so later proxy toggles do not affect this factory.
        proxyEnabled = Network.INSTANCE.getProxy().isEnabled();
        String userAgent = Network.INSTANCE.getUserAgentProvider().getUserAgent();

        // ProxyCallFactory sends every call back into newCall on this object.
        upstreamFactory = new OkHttpDataSourceFactory(new ProxyCallFactory(this), userAgent, transferListener);
    }

    @Nullable
    private static Pair<String, String> splitUrlSuffix(HttpUrl url, String suffix)
    {
        // OkHttp never returns an empty segment list, so the last-element lookup cannot fail.
        List<String> segments = url.pathSegments();
        if (segments.get(segments.size() - 1).endsWith(suffix))
        {
            HttpUrl.Builder builder = url.newBuilder();
            builder.removePathSegment(segments.size() - 1);
            HttpUrl baseUrl = builder.build();

            return Pair.create(baseUrl.host(), baseUrl.encodedPath());
        }

        return null;
    }

    @Override
    public DataSource createDataSource()
    {
        return upstreamFactory.createDataSource();
    }

    public Call newCall(Request originalRequest)
    {
        // Every request, rewritten or not, goes through the player client.
        OkHttpClient callFactory = Network.getClient(Network.ClientType.CLIENT_PLAYER);
        if (proxyEnabled)
        {
            String proxyUrl = Network.INSTANCE.getProxy().getSettings().getHost();
            if (!TextUtils.isEmpty(proxyUrl))
            {
                String proxySuffix = null;
                Pair<String, String> manifest = splitUrlSuffix(originalRequest.url(), ".mp4");
                if (manifest != null)
                {
                    // Progressive .mp4 files are never redirected.
                    return callFactory.newCall(originalRequest);
                }

                manifest = splitUrlSuffix(originalRequest.url(), ".m3u8");
                if (manifest != null)
                {
                    // Keyed by directory so segments in the same directory, e.g. /a/b/seg1.ts,
                    // find this host.
                    manifestUrls.put(manifest.second, manifest.first);
                    // A playlist request keeps the proxy host as its target, so a match below
                    // leaves its URL unchanged.
                    proxySuffix = proxyUrl;
                }
                else if (!manifestUrls.isEmpty())
                {
                    Pair<String, String> chunk = splitUrlSuffix(originalRequest.url(), ".ts");
                    if (chunk != null)
                    {
                        proxySuffix = manifestUrls.get(chunk.second);
                    }

                    if (proxySuffix == null)
                    {
                        L.e("error: request chunk, but no manifests here?");
                        // With no match, falls back to any recorded manifest host; map order
                        // is unspecified.
                        proxySuffix = manifestUrls.values().iterator().next();
                    }
                }

                if (proxySuffix != null)
                {
                    // Only requests already addressed to the proxy host are redirected; others
                    // keep their URL.
                    if (TextUtils.equals(proxyUrl, originalRequest.url().host()))
                    {
                        HttpUrl.Builder builder = originalRequest.url().newBuilder();
                        builder.host(proxySuffix);
                        HttpUrl newUrl = builder.build();

                        Request.Builder requestBuilder = originalRequest.newBuilder();
                        requestBuilder.url(newUrl);
                        return callFactory.newCall(requestBuilder.build());
                    }
                }
            }
        }

        return callFactory.newCall(originalRequest);
    }
}
