/*
 * Holds mutable streaming statistics for one connection. Every field defaults to zero, and as a
 * data class it gets value equality and copy().
 */
package com.vk.media.recorder

data class StreamAnalytics(var connectionId: Int = 0,
                           var bytesSent: Long = 0,
                           var bytesRecv: Long = 0,
                           var audioPacketsLost: Long = 0,
                           var audioPacketsSent: Long = 0,
                           var fps: Double = 0.0,
                           var videoPacketsLost: Long = 0,
                           var videoPacketsSent: Long = 0,
                           var bitRate: Int = 0,
                           var lastPresentationTime: Long = 0)
