// Stand-in for Doodle's IDoodleColor (cn.hzw.doodle, not served by a registry): how an item paints.
package cn.hzw.doodle.core;

import android.graphics.Paint;

public interface IDoodleColor {
    void config(Paint paint);

    IDoodleColor copy();
}
