/*
 * Turns touch events into drag, fling and pinch-scale callbacks on one listener. onTouchEvent
 * passes each event first to the platform ScaleGestureDetector, which calls back into onScale and
 * onScaleEnd. It then goes to handlePointerAction, which tracks the active pointer id and its
 * index, and last to handleDragAction, which reads that pointer's position. The last position, the
 * dragging flag and a VelocityTracker carry over between events from ACTION_DOWN until ACTION_UP
 * or ACTION_CANCEL.
 */
package com.vk.imageloader.view.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

public class ScaleDragDetector implements ScaleGestureDetector.OnScaleGestureListener {
  private final OnScaleDragGestureListener listener;
  private final float minFlingVelocity;
  private final float touchSlop;
  private final ScaleGestureDetector scaleDetector;
  /**
   * Obtained on ACTION_DOWN, then recycled and set to null on ACTION_UP or ACTION_CANCEL.
   */
  private VelocityTracker velocityTracker;
  /**
   * Cleared on ACTION_DOWN; once a move passes touch slop it stays set for the rest of the
   * gesture.
   */
  private boolean dragging;
  float lastX;
  float lastY;
  private int activePointerId = -1;
  /**
   * Recomputed on every event, since a pointer's index can change between events while its id does
   * not.
   */
  private int activePointerIndex = 0;

  public ScaleDragDetector(Context context, OnScaleDragGestureListener listener) {
    this.scaleDetector = new ScaleGestureDetector(context, this);
    this.listener = listener;
    ViewConfiguration configuration = ViewConfiguration.get(context);
    this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    this.touchSlop = configuration.getScaledTouchSlop();
  }

  private void handlePointerAction(int action, MotionEvent ev) {
    int newPointerIndex;
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        activePointerId = ev.getPointerId(0);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        activePointerId = -1;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
          // This was our active pointer going up. Choose a new
          // active pointer and adjust accordingly.
          newPointerIndex = (pointerIndex == 0) ? 1 : 0;
          activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
          lastX = MotionEventCompat.getX(ev, newPointerIndex);
          lastY = MotionEventCompat.getY(ev, newPointerIndex);

        }
        break;
    }

    // With no active pointer this falls back to id 0, and findPointerIndex gives -1 if that id is
    // not in the event.
    int pointerId = (activePointerId != -1) ? activePointerId : 0;
    activePointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
  }

  /**
   * If reading at the stored index throws, the first pointer's X is used instead.
   */
  private float getActiveX(MotionEvent ev) {
    try {
      return MotionEventCompat.getX(ev, activePointerIndex);
    } catch (Exception e) {
      return ev.getX();
    }
  }

  private float getActiveY(MotionEvent ev) {
    try {
      return MotionEventCompat.getY(ev, activePointerIndex);
    } catch (Exception e) {
      return ev.getY();
    }
  }

  public boolean isDragging() {
    return dragging;
  }

  private void handleDragAction(int action, final MotionEvent ev) {
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        velocityTracker = VelocityTracker.obtain();
        if (null != velocityTracker) {
          velocityTracker.addMovement(ev);
        }

        lastX = getActiveX(ev);
        lastY = getActiveY(ev);
        dragging = false;
        break;
      case MotionEvent.ACTION_CANCEL:
        // Recycle Velocity Tracker
        if (null != velocityTracker) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
      case MotionEvent.ACTION_UP:
        if (dragging) {
          if (null != velocityTracker) {
            lastX = getActiveX(ev);
            lastY = getActiveY(ev);

            // Compute velocity in pixels per second
            velocityTracker.addMovement(ev);
            // Units of 1000 give pixels per second, the same unit as minFlingVelocity.
            velocityTracker.computeCurrentVelocity(1000);

            final float vX = velocityTracker.getXVelocity();
            final float vY = velocityTracker.getYVelocity();

            // If the velocity reaches minVelocity, perform a fling
            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
              // Velocities reach the listener with their signs flipped.
              listener.onFling( lastX, lastY, -vX, -vY);
            }
          }
        }

        // Recycle Velocity Tracker
        if (null != velocityTracker) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        final float x = getActiveX(ev);
        final float y = getActiveY(ev);
        // Deltas are taken from the last reported position, so each onDrag carries only the step
        // since the previous one.
        final float dx = x - lastX;
        final float dy = y - lastY;

        if (!dragging) {
          // Use Pythagoras to see if drag length is larger than
          // touch slop
          dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
        }

        if (dragging) {
          listener.onDrag( dx, dy);
          lastX = x;
          lastY = y;

          if (null != velocityTracker) {
            velocityTracker.addMovement(ev);
          }
        }
        break;
    }
  }

  public boolean onTouchEvent( MotionEvent ev) {
    scaleDetector.onTouchEvent(ev);
    int action = MotionEventCompat.getActionMasked(ev);
    // Pointer handling runs before drag handling, so the drag code reads this event's index.
    handlePointerAction(action, ev);
    handleDragAction(action, ev);
    return true;
  }

  public boolean isScaling() {
    return scaleDetector.isInProgress();
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    float scaleFactor = detector.getScaleFactor();
    // Returning false leaves the event unhandled, so the scale detector keeps building from its
    // previous span.
    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
      return false;
    }
    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    listener.onScaleEnd();
  }
}
