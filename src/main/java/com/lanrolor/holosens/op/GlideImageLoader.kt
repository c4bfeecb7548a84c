/*
 * Glide loads a path from GalleryFinal as a local File into the grid's image view, and
 * clearMemoryCache empties Glide's memory cache. Both methods go through Glide, the second through
 * the application instance.
 */
package com.lanrolor.holosens.op

import android.app.Activity
import android.graphics.drawable.Drawable
import cn.finalteam.galleryfinal.ImageLoader
import cn.finalteam.galleryfinal.widget.GFImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * GalleryFinal's image loader through Glide: local photos, scaled to the cell.
 */
class GlideImageLoader : ImageLoader {
    /**
     * The default drawable serves both as placeholder and as error image, so a missing file shows
     * the same drawable as a loading one. override decodes at the cell's width and height, and
     * DiskCacheStrategy.NONE writes nothing to Glide's disk cache.
     */
    override fun displayImage(activity: Activity, path: String, imageView: GFImageView, defaultDrawable: Drawable?, width: Int, height: Int) {
        Glide.with(activity)
            .load(File(path))
            .apply(
                RequestOptions().placeholder(defaultDrawable).error(defaultDrawable)
                    .override(width, height).diskCacheStrategy(DiskCacheStrategy.NONE)
            )
            .into(imageView)
    }

    override fun clearMemoryCache() {
        // Uses the application object rather than an activity, so AppApplication.mApplication must
        // be set before GalleryFinal asks to clear the cache.
        Glide.get(AppApplication.mApplication).clearMemory()
    }
}
