/*
 * Four callbacks without default bodies, so an implementer must handle drag, fling, scale and the
 * end of scaling.
 */
package com.vk.imageloader.view.gesture;

/** What a {@link ScaleDragDetector} reports: drags, flings and pinch scaling. */
public interface OnScaleDragGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
