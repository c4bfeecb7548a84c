// Stand-in for Doodle's DoodlePath (cn.hzw.doodle, not served by a registry): one stroke or shape,
// in the picture's pixels, drawn with the pen, shape, colour and size the doodle had when it began.
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * Records one item. The constructor fixes the doodle's pen, shape and size and the result of its
 * colour's copy(). lineTo extends the path and moves the end point. draw rebuilds the paint on
 * every call and renders according to the shape, and the setters change colour and size for later
 * draws. getMosaicColor shrinks the picture by level without filtering and stretches it back,
 * which gives blocky squares.
 */
public class DoodlePath implements IDoodleSelectableItem {
    private final IDoodle doodle;
    private final IDoodlePen pen;
    private final DoodleShape shape;
    private IDoodleColor color;
    private float size;
    private final Path path = new Path();
    private final PointF start;
    private final PointF end;
    private final Paint paint = new Paint();
    private boolean moved;

    DoodlePath(IDoodle doodle, float x, float y) {
        this.doodle = doodle;
        pen = doodle.getPen();
        shape = doodle.getShape();
        color = doodle.getColor().copy();
        size = doodle.getSize();
        start = new PointF(x, y);
        end = new PointF(x, y);
        path.moveTo(x, y);
    }

    /** A colour that paints the doodle's picture coarsened into squares of level pixels. */
    public static DoodleColor getMosaicColor(IDoodle doodle, int level) {
        Bitmap picture = doodle.getBitmap();
        int w = picture.getWidth(), h = picture.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, w / level), Math.max(1, h / level), false);
        return new DoodleColor(Bitmap.createScaledBitmap(small, w, h, false), level);
    }

    void lineTo(float x, float y) {
        path.lineTo(x, y);
        end.set(x, y);
        moved = true;
    }

    void draw(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        if (pen == DoodlePen.ERASER || pen == DoodlePen.COPY) {
            paint.setShader(new BitmapShader(doodle.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            color.config(paint);
        }
        paint.setStyle(shape == DoodleShape.FILL_CIRCLE || shape == DoodleShape.FILL_RECT ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        switch (shape) {
            case HAND_WRITE:
                if (moved) canvas.drawPath(path, paint);
                else canvas.drawPoint(start.x, start.y, paint); // a tap leaves a dot
                break;
            case ARROW:
                double angle = Math.atan2(end.y - start.y, end.x - start.x);
                for (double side : new double[]{angle + 2.6, angle - 2.6}) {
                    canvas.drawLine(end.x, end.y, end.x + (float) Math.cos(side) * size * 3, end.y + (float) Math.sin(side) * size * 3, paint);
                }
                // falls through to the shaft
            case LINE:
                canvas.drawLine(start.x, start.y, end.x, end.y, paint);
                break;
            case HOLLOW_CIRCLE:
            case FILL_CIRCLE:
                canvas.drawCircle(start.x, start.y, (float) Math.hypot(end.x - start.x, end.y - start.y), paint);
                break;
            default:
                canvas.drawRect(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.max(start.x, end.x), Math.max(start.y, end.y), paint);
        }
    }

    @Override
    public IDoodlePen getPen() {
        return pen;
    }

    @Override
    public IDoodleColor getColor() {
        return color;
    }

    @Override
    public void setColor(IDoodleColor color) {
        this.color = color;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }
}
