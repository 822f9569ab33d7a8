package com.vk.im.engine.models;

/**
 * Marker interface.
 */
public interface WithExpired
{
}
