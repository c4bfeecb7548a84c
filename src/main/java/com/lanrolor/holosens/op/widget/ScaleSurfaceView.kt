/*
 * Turns pinch and drag gestures into changes of the view's own scale and translation. The scale
 * detector sees every event first; single-finger moves outside a pinch pan the picture. moveBy
 * clamps both after each change.
 */
package com.lanrolor.holosens.op.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.SurfaceView

/**
 * The video surface: pinch to zoom in (1x..4x), drag to move the zoomed picture.
 */
class ScaleSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs) {

    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleX holds the current zoom, and each pinch step multiplies it.
            val scale = (scaleX * detector.scaleFactor).coerceIn(1f, 4f)
            scaleX = scale
            scaleY = scale
            // After a zoom-out, this clamps the translation to the smaller range so no empty edge
            // shows.
            moveBy(0f, 0f)
            return true
        }
    })

    /** Keeps the zoomed picture covering the view. */
    private fun moveBy(dx: Float, dy: Float) {
        // The picture sticks out by width*(scale-1)/2 on each side; at width 1000 and scale 2 the
        // range is ±500, and at scale 1 it is 0, which brings the picture back to centre.
        val maxX = width * (scaleX - 1) / 2
        val maxY = height * (scaleY - 1) / 2
        translationX = (translationX + dx).coerceIn(-maxX, maxX)
        translationY = (translationY + dy).coerceIn(-maxY, maxY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used because the view's translation moves its own
                // local coordinates.
                lastX = event.rawX
                lastY = event.rawY
            }
            // A drag pans only with one finger and while no pinch is in progress.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                moveBy(event.rawX - lastX, event.rawY - lastY)
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        // Touches are consumed while zoomed in; at 1x, default View handling decides.
        return scaleX > 1f || super.onTouchEvent(event)
    }
}
