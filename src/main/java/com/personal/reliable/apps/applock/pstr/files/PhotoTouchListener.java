/*
 * Keeps one Matrix that every touch event writes back to the ImageView.
 */
package com.personal.reliable.apps.applock.pstr.files;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags an ImageView's image with one finger and pinch-zooms it with two; the view must use
 * ScaleType.MATRIX.
 */
public class PhotoTouchListener implements View.OnTouchListener {
    /**
     * Reloaded from the view on each ACTION_DOWN, so a new gesture continues from where the image
     * was left.
     */
    private final Matrix matrix = new Matrix();
    private float lastX, lastY, lastDistance;
    /**
     * Stays true until the next ACTION_DOWN. After one of two fingers lifts, one-finger moves do
     * nothing until all fingers lift and a new touch starts.
     */
    private boolean zooming = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                matrix.set(view.getImageMatrix());
                lastX = event.getX();
                lastY = event.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                zooming = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() > 1) {
                    float d = distance(event);
                    // Guards the division when both fingers began at the same point.
                    if (lastDistance > 0) {
                        // Incremental: fingers 100 px apart that move to 150 px give scale 1.5
                        // around their midpoint. The next move is measured from 150.
                        float scale = d / lastDistance;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = d;
                } else if (!zooming) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        // Applied after every event, and true is returned so the view keeps receiving the rest of
        // the gesture.
        view.setImageMatrix(matrix);
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
