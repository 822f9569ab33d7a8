/*
 * Callback told when a url's bytes are fully cached; the proxy always reports 100 percent.
 */
package com.danikula.videocache;

import java.io.File;

/** Part of the stand-in for the danikula videocache library (see HttpProxyCacheServer). */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
