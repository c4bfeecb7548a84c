// Stand-in for Doodle's IDoodleTouchDetector (cn.hzw.doodle, not served by a registry): receives a
// doodle view's touches.
package cn.hzw.doodle.core;

import android.view.MotionEvent;

public interface IDoodleTouchDetector {
    boolean onTouchEvent(MotionEvent event);
}
