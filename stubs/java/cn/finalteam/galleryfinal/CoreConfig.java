// Stand-in for GalleryFinal's CoreConfig (library not served by a registry): the application
// context and the folders that taken and cropped photos are written to.
package cn.finalteam.galleryfinal;

import android.content.Context;

import java.io.File;

public class CoreConfig {
    final Context context;
    final ImageLoader imageLoader;
    final ThemeConfig themeConfig;
    File takePhotoFolder;
    File editPhotoCacheFolder;
    PauseOnScrollListener pauseOnScrollListener;

    private CoreConfig(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
        this.context = context.getApplicationContext();
        this.imageLoader = imageLoader;
        this.themeConfig = themeConfig;
    }

    public static class Builder {
        private final CoreConfig config;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            config = new CoreConfig(context, imageLoader, themeConfig);
        }

        public Builder setTakePhotoFolder(File folder) { config.takePhotoFolder = folder; return this; }
        public Builder setEditPhotoCacheFolder(File folder) { config.editPhotoCacheFolder = folder; return this; }
        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) { config.pauseOnScrollListener = listener; return this; }
        public CoreConfig build() { return config; }
    }
}
