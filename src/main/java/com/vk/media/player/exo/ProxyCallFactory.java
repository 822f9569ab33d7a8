/*
 * Call factory that hands every request to the HLS data source factory's newCall, which decides
 * whether its host is rewritten.
 */
package com.vk.media.player.exo;

import okhttp3.Call;
import okhttp3.Request;

public final class ProxyCallFactory implements Call.Factory
{
    private final HlsVKProxySupportDataSourceFactory proxyFactory;

    public ProxyCallFactory(HlsVKProxySupportDataSourceFactory proxyFactory)
    {
        this.proxyFactory = proxyFactory;
    }

    public final Call newCall(Request request)
    {
        return this.proxyFactory.newCall(request);
    }
}
