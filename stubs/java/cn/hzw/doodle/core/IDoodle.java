// Stand-in for Doodle's IDoodle (cn.hzw.doodle, not served by a registry): what the app drives on a
// doodle view. Implemented by DoodleView.
package cn.hzw.doodle.core;

import android.graphics.Bitmap;

import cn.hzw.doodle.DoodleShape;

import java.util.List;

public interface IDoodle {
    /** Image pixels per screen dp at the first fit, so sizes given in units look alike on any image. */
    float getUnitSize();

    Bitmap getBitmap();

    float getSize();

    void setSize(float paintSize);

    IDoodlePen getPen();

    void setPen(IDoodlePen pen);

    DoodleShape getShape();

    void setShape(DoodleShape shape);

    IDoodleColor getColor();

    void setColor(IDoodleColor color);

    float getZoomerScale();

    void setZoomerScale(float scale);

    boolean isDrawableOutside();

    void setIsDrawableOutside(boolean isDrawableOutside);

    float getDoodleMinScale();

    void setDoodleMinScale(float minScale);

    float getDoodleMaxScale();

    void setDoodleMaxScale(float maxScale);

    int getDoodleRotation();

    void setDoodleRotation(int degree);

    void clear();

    boolean undo();

    void save();

    List<IDoodleSelectableItem> getAllItem();

    int getItemCount();

    void removeItem(IDoodleSelectableItem item);

    void topItem(IDoodleSelectableItem item);

    void bottomItem(IDoodleSelectableItem item);
}
