// Stand-in for Doodle's DoodleColor (cn.hzw.doodle, not served by a registry): a plain colour, or a
// picture painted through a shader (the mosaic), with the mosaic level it was made at.
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import cn.hzw.doodle.core.IDoodleColor;

public class DoodleColor implements IDoodleColor {
    private final int color;
    private final Bitmap bitmap;
    private final int level;

    public DoodleColor(int color) {
        this(color, null, 0);
    }

    public DoodleColor(Bitmap bitmap, int level) {
        this(Color.BLACK, bitmap, level);
    }

    private DoodleColor(int color, Bitmap bitmap, int level) {
        this.color = color;
        this.bitmap = bitmap;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public void config(Paint paint) {
        paint.setColor(color);
        paint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public DoodleColor copy() {
        return new DoodleColor(color, bitmap, level);
    }
}
