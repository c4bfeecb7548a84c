// Stand-in for GalleryFinal's ThemeConfig (library not served by a registry): keeps the colours
// the app sets. This stand-in uses the system's own picker and camera screens, so nothing shows them.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    int titleBarBgColor, fabNormalColor, fabPressedColor, checkSelectedColor, cropControlColor;

    public static class Builder {
        private final ThemeConfig config = new ThemeConfig();

        public Builder setTitleBarBgColor(int color) { config.titleBarBgColor = color; return this; }
        public Builder setFabNornalColor(int color) { config.fabNormalColor = color; return this; }
        public Builder setFabPressedColor(int color) { config.fabPressedColor = color; return this; }
        public Builder setCheckSelectedColor(int color) { config.checkSelectedColor = color; return this; }
        public Builder setCropControlColor(int color) { config.cropControlColor = color; return this; }
        public ThemeConfig build() { return config; }
    }
}
