// Stand-in for Doodle's DoodleShape (cn.hzw.doodle, not served by a registry): free hand, or a
// shape stretched from where the finger went down to where it is.
package cn.hzw.doodle;

public enum DoodleShape {
    HAND_WRITE, ARROW, LINE, HOLLOW_CIRCLE, FILL_CIRCLE, HOLLOW_RECT, FILL_RECT
}
