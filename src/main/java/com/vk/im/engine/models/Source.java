/*
 * Three data source choices: CACHE, ACTUAL and NETWORK.
 */
package com.vk.im.engine.models;

public enum Source {
    CACHE,
    ACTUAL,
    NETWORK
}
