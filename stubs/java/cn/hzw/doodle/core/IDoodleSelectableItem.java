// Stand-in for Doodle's IDoodleSelectableItem (cn.hzw.doodle, not served by a registry): one drawn
// item whose pen, colour and size can be read and changed.
package cn.hzw.doodle.core;

public interface IDoodleSelectableItem {
    IDoodlePen getPen();

    IDoodleColor getColor();

    void setColor(IDoodleColor color);

    float getSize();

    void setSize(float size);
}
