/*
 * Contract for objects exposing a date as a long value.
 */
package com.vk.im.engine.models.attaches;

public interface WithDate
{
    long getDate();
}
