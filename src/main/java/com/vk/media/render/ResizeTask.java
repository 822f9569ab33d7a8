/*
 * Captures a width and height when it is built and hands them to RenderVideo.resize when run, on
 * whichever thread runs the task.
 */
package com.vk.media.render;

/**
 * Queued by postResize so the resize and the redraw run on the render thread.
 */
public final class ResizeTask implements Runnable {

    private final RenderVideo video;
    private final int width;
    private final int height;

    public ResizeTask(RenderVideo video, int width, int height) {
        this.video = video;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        video.resize(width, height);
    }
}
