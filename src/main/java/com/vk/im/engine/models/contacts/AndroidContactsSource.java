/*
 * Enumerates two contact sources, CACHE and SYSTEM.
 */
package com.vk.im.engine.models.contacts;

public enum AndroidContactsSource {
    CACHE,
    SYSTEM,
}
