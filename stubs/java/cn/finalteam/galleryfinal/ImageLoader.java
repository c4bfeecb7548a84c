// Stand-in for GalleryFinal's ImageLoader (library not served by a registry): how a photo grid
// would show a photo file in a cell. This stand-in leaves picking to the system's own screen, so it
// keeps the loader the app hands in without calling it.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
