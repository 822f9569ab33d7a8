/*
 * Runnable that applies a stored rendering state to a RenderBase when it runs, so the change can
 * be queued for the thread that runs it.
 */
package com.vk.media.render;

public final class RenderingStateTask implements Runnable {

   private final RenderBase renderBase;
   private final RenderBase.RenderingState state;

   public RenderingStateTask(RenderBase renderBase, RenderBase.RenderingState state) {
      this.renderBase = renderBase;
      this.state = state;
   }

   @Override
   public final void run() {
      renderBase.setRenderingState(state);
   }

}
