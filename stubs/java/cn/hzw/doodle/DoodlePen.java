// Stand-in for Doodle's DoodlePen (cn.hzw.doodle, not served by a registry). BRUSH paints the
// colour; ERASER and COPY paint the original picture back; MOSAIC paints the colour it is given
// (DoodlePath.getMosaicColor); TEXT and BITMAP draw nothing but ask the selection listener to
// create an item where the finger lifts.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodlePen;

public enum DoodlePen implements IDoodlePen {
    BRUSH, COPY, ERASER, TEXT, BITMAP, MOSAIC
}
