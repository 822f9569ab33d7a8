/*
 * Rotates log output across chunk files named fileName.0 and fileName.1 in logDirApp; write and
 * stop share the instance lock, so a rotation and closing the streams never interleave.
 */
package com.vk.log.e

/**
 * Writes into a ring of file chunks beside the log path: when the current chunk is full, the
 * next one is emptied and written from its start, so the log never grows past the ring's size.
 */
class RingFileWritable : FileWritable() {

    private val chunks = ArrayList<FileChunk>()
    private var current = 0

    override fun onInit() {
        for (i in 0 until 2) {
            // A null logDirApp throws here, so setting must be ready before onInit.
            chunks.add(FileChunk(setting.logDirApp!!, "${setting.fileName}.$i", fileManager = fileManager))
        }
    }

    override fun write(text: String) {
        synchronized(this) {
            var chunk = chunks[current]
            chunk.open()
            if (chunk.isFull()) {
                // Wraps by modulo: with two chunks, a full chunk 1 moves current to (1 + 1) % 2 =
                // 0, and that chunk is emptied.
                current = (current + 1) % chunks.size
                chunk = chunks[current]
                chunk.reset()
                chunk.open()
            }
            chunk.stream?.let { writeAsync(it, text) }
        }
    }

    override fun isActive(): Boolean = chunks.isNotEmpty()

    override fun stop() {
        synchronized(this) {
            chunks.forEach { fileManager.close(it.stream) }
        }
    }
}
