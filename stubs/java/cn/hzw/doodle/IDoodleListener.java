// Stand-in for Doodle's IDoodleListener (cn.hzw.doodle, not served by a registry): told when the
// view has its size, and given the finished picture on save.
package cn.hzw.doodle;

import android.graphics.Bitmap;

import cn.hzw.doodle.core.IDoodle;

public interface IDoodleListener {
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    void onReady(IDoodle doodle);
}
