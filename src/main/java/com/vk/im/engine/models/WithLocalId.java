/*
 * Contract for objects with a readable and writable int local id.
 */
package com.vk.im.engine.models;

public interface WithLocalId
{
    void setLocalId(int localId);
    int getLocalId();
}
