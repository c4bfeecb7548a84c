// Stand-in for Doodle's DoodleTouchDetector (cn.hzw.doodle, not served by a registry): sorts a
// doodle view's touches into one-finger strokes and two-finger pinches for its gesture listener.
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import cn.hzw.doodle.core.IDoodleTouchDetector;

/**
 * Passes each event to a ScaleGestureDetector first. It then turns a touch down, a one-finger move
 * outside a pinch, a lift, and a second finger or a cancel into calls on the listener.
 */
public class DoodleTouchDetector implements IDoodleTouchDetector {
    private final DoodleOnTouchGestureListener listener;
    private final ScaleGestureDetector scaleDetector;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
        scaleDetector = new ScaleGestureDetector(context, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) listener.onMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                listener.onUp(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                listener.onCancel();
                break;
        }
        return true;
    }
}
