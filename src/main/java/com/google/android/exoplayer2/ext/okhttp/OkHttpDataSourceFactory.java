// Stand-in (see README "Stand-ins"): ExoPlayer's okhttp extension (com.google.android.exoplayer:extension-okhttp)
// is served by no registry here; the factory of the data sources that load the player's streams over okhttp.
package com.google.android.exoplayer2.ext.okhttp;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/** Makes the data sources that load over [callFactory]'s calls, with the user agent and transfer listener given. */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    /**
     * Every data source this factory makes gets this same call factory, so all their requests go
     * through it.
     */
    private final Call.Factory callFactory;
    @Nullable
    private final String userAgent;
    @Nullable
    private final TransferListener listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent, @Nullable TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    /**
     * Each call builds a new source and passes it the default request properties that the base
     * factory supplies.
     */
    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        OkHttpDataSource source = new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
        // The listener is optional: with null, the sources are built without one and report their
        // transfers to no listener.
        if (listener != null) source.addTransferListener(listener);
        return source;
    }
}
