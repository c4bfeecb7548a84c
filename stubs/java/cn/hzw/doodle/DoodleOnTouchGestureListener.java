// Stand-in for Doodle's DoodleOnTouchGestureListener (cn.hzw.doodle, not served by a registry):
// turns the touches DoodleTouchDetector passes on into strokes (in edit mode, into moving the
// picture), pinches into zoom (or, with scaling of items on, into resizing the selected item), and
// tells its selection listener when the selected item changes.
package cn.hzw.doodle;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

public class DoodleOnTouchGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public interface ISelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    private final DoodleView doodle;
    private final ISelectionListener selectionListener;
    private IDoodleSelectableItem selectedItem;
    private boolean supportScaleItem;
    private DoodlePath path;
    private boolean active;
    private float lastX, lastY;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        this.doodle = doodle;
        this.selectionListener = selectionListener;
    }

    public void setSupportScaleItem(boolean supportScaleItem) {
        this.supportScaleItem = supportScaleItem;
    }

    public IDoodleSelectableItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(IDoodleSelectableItem item) {
        IDoodleSelectableItem old = selectedItem;
        selectedItem = item;
        if (old != null && old != item) selectionListener.onSelectedItem(doodle, old, false);
        if (item != null && item != old) selectionListener.onSelectedItem(doodle, item, true);
        doodle.invalidate();
    }

    /** Puts the picture back to its fitted size in the middle of the view. */
    public void center() {
        doodle.setDoodleScale(1, 0, 0);
        doodle.setDoodleTranslation(0, 0);
    }

    private boolean isItemPen() {
        return doodle.getPen() == DoodlePen.TEXT || doodle.getPen() == DoodlePen.BITMAP;
    }

    void onDown(float x, float y) {
        active = true;
        lastX = x;
        lastY = y;
        doodle.setTouch(true, x, y);
        if (doodle.isEditMode() || isItemPen()) return;
        PointF point = doodle.toBitmap(x, y);
        if (doodle.isDrawableOutside() || doodle.isInside(point)) {
            path = new DoodlePath(doodle, point.x, point.y);
            doodle.setCurrent(path);
        }
    }

    void onMove(float x, float y) {
        if (!active) return;
        doodle.setTouch(true, x, y);
        if (path != null) {
            PointF point = doodle.toBitmap(x, y);
            path.lineTo(point.x, point.y);
        } else if (doodle.isEditMode()) {
            doodle.setDoodleTranslation(doodle.getDoodleTranslationX() + x - lastX, doodle.getDoodleTranslationY() + y - lastY);
        }
        lastX = x;
        lastY = y;
    }

    void onUp(float x, float y) {
        if (active && !doodle.isEditMode() && isItemPen()) {
            PointF point = doodle.toBitmap(x, y);
            selectionListener.onCreateSelectableItem(doodle, point.x, point.y);
        }
        if (path != null) doodle.addItem(path);
        path = null;
        active = false;
        doodle.setTouch(false, x, y);
    }

    /** A second finger or a cancelled gesture drops the stroke in progress. */
    void onCancel() {
        doodle.setCurrent(null);
        path = null;
        active = false;
        doodle.setTouch(false, 0, 0);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (supportScaleItem && selectedItem != null) {
            selectedItem.setSize(selectedItem.getSize() * detector.getScaleFactor());
            doodle.invalidate();
        } else {
            doodle.setDoodleScale(doodle.getDoodleScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }
        return true;
    }
}
