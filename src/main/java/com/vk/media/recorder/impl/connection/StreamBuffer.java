/*
 * A bounded first-in, first-out queue of encoded frames. add appends at the tail, and when the
 * queue is full it first drops the head; poll takes from the head and returns null when empty.
 * Example: with capacity 300, the 301st add drops the first frame. Both methods are synchronized,
 * so a producer and a consumer on different threads can share it.
 */
package com.vk.media.recorder.impl.connection;

import com.vk.media.recorder.impl.BufferItem;

import java.util.ArrayDeque;

/**
 * Stand-in (the live streamer's connection, which no registry serves; see README "Stand-ins"):
 * keeps the encoded frames handed to it, the oldest dropped past its capacity, and sends none.
 */
public class StreamBuffer {
    private final ArrayDeque<BufferItem> items = new ArrayDeque<>();
    private final int capacity;

    public StreamBuffer(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(BufferItem item) {
        if (items.size() >= capacity) {
            items.pollFirst();
        }
        items.addLast(item);
    }

    public synchronized BufferItem poll() {
        return items.pollFirst();
    }
}
