/*
 * Runnable that carries a texture and its size to RenderVideo.setTexture; postSetTexture queues it
 * with post, so the surface switch happens when the queue runs it and not in the caller.
 */
package com.vk.media.render;

import android.graphics.SurfaceTexture;

public final class TextureSizeTask implements Runnable {

   private final int width;
   private final int height;
   private final SurfaceTexture texture;
   private final RenderVideo video;

   public TextureSizeTask(RenderVideo video, int width, int height, SurfaceTexture texture) {
      this.video = video;
      this.width = width;
      this.height = height;
      this.texture = texture;
   }

   @Override
   public final void run() {
      video.setTexture(width, height, texture);
   }

}
