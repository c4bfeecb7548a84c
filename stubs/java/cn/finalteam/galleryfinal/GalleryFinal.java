// Stand-in for GalleryFinal (library not served by a registry): picks one photo with the system's
// picker, or takes one with the system's camera, copies it into the configured folder, crops it
// when the function config asks, and hands the file back through the callback (GalleryActivity).
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    static CoreConfig coreConfig;
    static int requestCode;
    static FunctionConfig functionConfig;
    static OnHanlderResultCallback callback;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, true);
    }

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(requestCode, config, callback, false);
    }

    private static void open(int code, FunctionConfig config, OnHanlderResultCallback resultCallback, boolean camera) {
        if (coreConfig == null) {
            if (resultCallback != null) resultCallback.onHanlderFailure(code, "GalleryFinal.init was not called");
            return;
        }
        requestCode = code;
        functionConfig = config;
        callback = resultCallback;
        coreConfig.context.startActivity(new Intent(coreConfig.context, GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_CAMERA, camera).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
