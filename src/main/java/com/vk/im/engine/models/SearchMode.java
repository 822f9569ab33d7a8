/*
 * Selects whether a search looks at messages or at peers.
 */
package com.vk.im.engine.models;

public enum SearchMode {
    MESSAGES,
    PEERS
}
