// Stand-in for GalleryFinal's GFImageView (library not served by a registry): the image view a
// photo grid cell hands to the ImageLoader.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GFImageView extends ImageView {
    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
