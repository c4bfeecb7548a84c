// Stand-in for Doodle's DoodleView (cn.hzw.doodle, not served by a registry): shows a picture fitted
// to the view, lets strokes and shapes be drawn on it (through its touch detector), zoomed, moved
// and turned, undone or cleared, and renders the result for saving. optimizeDrawing is accepted and
// has no effect: every stroke is drawn straight onto the view.
package cn.hzw.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodleTouchDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the picture, a list of finished items and the stroke in progress, and gesture code drives
 * it through the package-private setCurrent, addItem, setTouch, scale and translation methods. On
 * the first size where both sides are non-zero, it sets unitSize to screen density over the fit
 * scale, sets the pen size to six units and calls onReady. matrix() maps picture pixels to view
 * pixels, and toBitmap inverts it for touch points. onDraw draws the picture, the items in list
 * order and then the current stroke, and repeats them magnified in a circle while a finger is down
 * with the zoomer on.
 */
@SuppressLint("ViewConstructor")
public class DoodleView extends View implements IDoodle {
    private final Bitmap bitmap;
    private final IDoodleListener listener;
    private IDoodleTouchDetector touchDetector;
    private final List<IDoodleSelectableItem> items = new ArrayList<>();
    private DoodlePath current;
    private IDoodlePen pen = DoodlePen.BRUSH;
    private DoodleShape shape = DoodleShape.HAND_WRITE;
    private IDoodleColor color = new DoodleColor(Color.RED);
    private float size, zoomerScale, unitSize = 1, minScale = 0.25f, maxScale = 5f, scale = 1, transX, transY;
    private float touchX, touchY;
    private boolean drawableOutside, editMode, zoomerEnabled, touching, ready;
    private int rotation;
    private final Matrix matrix = new Matrix();

    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener,
                      IDoodleTouchDetector defaultDetector) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        this.touchDetector = defaultDetector;
    }

    public void setDefaultTouchDetector(IDoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchDetector != null ? touchDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!ready && w > 0 && h > 0) {
            ready = true;
            unitSize = getResources().getDisplayMetrics().density / fitScale();
            size = 6 * unitSize;
            listener.onReady(this);
        }
    }

    private float fitScale() {
        boolean turned = Math.abs(rotation % 180) == 90;
        float w = turned ? bitmap.getHeight() : bitmap.getWidth(), h = turned ? bitmap.getWidth() : bitmap.getHeight();
        return Math.min(getWidth() / w, getHeight() / h);
    }

    /** Picture pixels to view pixels: centred, turned, fitted, then the user's zoom and shift. */
    private Matrix matrix() {
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        float s = fitScale() * scale;
        matrix.postScale(s, s);
        matrix.postTranslate(getWidth() / 2f + transX, getHeight() / 2f + transY);
        return matrix;
    }

    PointF toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    boolean isInside(PointF point) {
        return point.x >= 0 && point.y >= 0 && point.x < bitmap.getWidth() && point.y < bitmap.getHeight();
    }

    void setTouch(boolean touching, float x, float y) {
        this.touching = touching;
        touchX = x;
        touchY = y;
        invalidate();
    }

    void setCurrent(DoodlePath path) {
        current = path;
        invalidate();
    }

    void addItem(DoodlePath path) {
        items.add(path);
        setCurrent(null);
    }

    float getDoodleScale() {
        return scale;
    }

    /** Zooms within the min and max scale, keeping the picture point under (pivotX, pivotY) in place. */
    void setDoodleScale(float newScale, float pivotX, float pivotY) {
        newScale = Math.max(minScale, Math.min(maxScale, newScale));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        transX = pivotX - cx - (pivotX - cx - transX) * newScale / scale;
        transY = pivotY - cy - (pivotY - cy - transY) * newScale / scale;
        scale = newScale;
        invalidate();
    }

    void setDoodleTranslation(float x, float y) {
        transX = x;
        transY = y;
        invalidate();
    }

    float getDoodleTranslationX() {
        return transX;
    }

    float getDoodleTranslationY() {
        return transY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix());
        drawPicture(canvas);
        canvas.restore();
        if (zoomerEnabled && touching && zoomerScale > 0) {
            // The magnifier: a circle at the top left showing the area under the finger.
            float r = Math.min(getWidth(), getHeight()) / 4f;
            Path circle = new Path();
            circle.addCircle(r, r, r, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            canvas.drawColor(Color.GRAY);
            canvas.translate(r, r);
            canvas.scale(zoomerScale, zoomerScale);
            canvas.translate(-touchX, -touchY);
            canvas.concat(matrix());
            drawPicture(canvas);
            canvas.restore();
        }
    }

    private void drawPicture(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (IDoodleSelectableItem item : items) ((DoodlePath) item).draw(canvas);
        if (current != null) current.draw(canvas);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** In edit mode a finger moves the picture instead of drawing. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    public boolean isEnableZoomer() {
        return zoomerEnabled;
    }

    public void enableZoomer(boolean enable) {
        zoomerEnabled = enable;
        invalidate();
    }

    @Override
    public float getUnitSize() {
        return unitSize;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float paintSize) {
        size = paintSize;
        invalidate();
    }

    @Override
    public IDoodlePen getPen() {
        return pen;
    }

    @Override
    public void setPen(IDoodlePen pen) {
        this.pen = pen;
    }

    @Override
    public DoodleShape getShape() {
        return shape;
    }

    @Override
    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    @Override
    public IDoodleColor getColor() {
        return color;
    }

    @Override
    public void setColor(IDoodleColor color) {
        this.color = color;
        invalidate();
    }

    @Override
    public float getZoomerScale() {
        return zoomerScale;
    }

    @Override
    public void setZoomerScale(float scale) {
        zoomerScale = scale;
    }

    @Override
    public boolean isDrawableOutside() {
        return drawableOutside;
    }

    @Override
    public void setIsDrawableOutside(boolean isDrawableOutside) {
        drawableOutside = isDrawableOutside;
    }

    @Override
    public float getDoodleMinScale() {
        return minScale;
    }

    @Override
    public void setDoodleMinScale(float minScale) {
        this.minScale = minScale;
        setDoodleScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public float getDoodleMaxScale() {
        return maxScale;
    }

    @Override
    public void setDoodleMaxScale(float maxScale) {
        this.maxScale = maxScale;
        setDoodleScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public int getDoodleRotation() {
        return rotation;
    }

    @Override
    public void setDoodleRotation(int degree) {
        rotation = degree;
        invalidate();
    }

    @Override
    public void clear() {
        items.clear();
        setCurrent(null);
    }

    @Override
    public boolean undo() {
        if (items.isEmpty()) return false;
        items.remove(items.size() - 1);
        invalidate();
        return true;
    }

    /** Renders the picture with its items at full size, turned by the current rotation, for the listener. */
    @Override
    public void save() {
        boolean turned = Math.abs(rotation % 180) == 90;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(turned ? h : w, turned ? w : h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(out.getWidth() / 2f, out.getHeight() / 2f);
        canvas.rotate(rotation);
        canvas.translate(-w / 2f, -h / 2f);
        drawPicture(canvas);
        listener.onSaved(this, out, this::invalidate);
    }

    @Override
    public List<IDoodleSelectableItem> getAllItem() {
        return new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void removeItem(IDoodleSelectableItem item) {
        items.remove(item);
        invalidate();
    }

    @Override
    public void topItem(IDoodleSelectableItem item) {
        if (items.remove(item)) items.add(item);
        invalidate();
    }

    @Override
    public void bottomItem(IDoodleSelectableItem item) {
        if (items.remove(item)) items.add(0, item);
        invalidate();
    }
}
