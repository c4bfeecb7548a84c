// Stand-in for GalleryFinal's bundled zooming image view (library not served by a registry): the
// pinch, double-tap and pan zoom come from PhotoView (com.github.chrisbanes.photoview:library,
// served), under the name the app's layouts and bindings use.
package cn.finalteam.galleryfinal.widget.zoonview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
