/*
 * Contract for objects exposing a cache URL as a string.
 */
package com.vk.im.engine.models.attaches;

public interface WithCacheUrl
{
    String getCacheUrl();
}
