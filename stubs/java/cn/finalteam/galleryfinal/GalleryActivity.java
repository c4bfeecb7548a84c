// Part of the GalleryFinal stand-in (library not served by a registry): an invisible activity that
// starts the system picker or camera, stores the result as a file and answers GalleryFinal's
// callback. The app's manifest declares it (a library manifest would, but none is merged here).
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class GalleryActivity extends Activity {
    static final String EXTRA_CAMERA = "camera";
    private static final String KEY_CAMERA_URI = "cameraUri";
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (GalleryFinal.coreConfig == null) { // a process restarted on this screen was never given a config
            finish();
            return;
        }
        if (GalleryFinal.coreConfig.pauseOnScrollListener != null) GalleryFinal.coreConfig.pauseOnScrollListener.activity = this;
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(KEY_CAMERA_URI);
            return;
        }
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            // The camera writes into a new media entry; it is copied out and removed afterwards.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            deliver(null, "no app for " + intent.getAction());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CAMERA_URI, cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri source = cameraUri != null ? cameraUri : data == null ? null : data.getData();
        try {
            if (resultCode != RESULT_OK || source == null) {
                deliver(null, "cancelled");
            } else {
                deliver(store(source), null);
            }
        } catch (IOException | RuntimeException e) {
            deliver(null, String.valueOf(e.getMessage()));
        } finally {
            if (cameraUri != null) getContentResolver().delete(cameraUri, null, null);
        }
    }

    private File store(Uri source) throws IOException {
        CoreConfig core = GalleryFinal.coreConfig;
        File folder = cameraUri != null ? core.takePhotoFolder : core.editPhotoCacheFolder;
        if (folder == null) folder = getCacheDir();
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        File file = new File(folder, "IMG" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot read " + source);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        FunctionConfig config = GalleryFinal.functionConfig;
        if (config == null || !config.forceCrop || config.cropFactor <= 0f) return file;
        // Cuts the largest centred area whose width / height equals cropFactor.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) throw new IOException("not an image: " + source);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = Math.min(w, Math.max(1, Math.round(h * config.cropFactor)));
        int ch = Math.min(h, Math.max(1, Math.round(cw / config.cropFactor)));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File out = new File(folder, "CROP" + file.getName());
        try (OutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        file.delete();
        return out;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PauseOnScrollListener listener = GalleryFinal.coreConfig == null ? null : GalleryFinal.coreConfig.pauseOnScrollListener;
        if (listener != null && listener.activity == this) listener.activity = null;
    }

    private void deliver(File file, String error) {
        GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.callback;
        GalleryFinal.callback = null;
        if (callback != null) {
            if (file != null) {
                callback.onHanlderSuccess(GalleryFinal.requestCode, Collections.singletonList(new PhotoInfo(file.getAbsolutePath())));
            } else {
                callback.onHanlderFailure(GalleryFinal.requestCode, error);
            }
        }
        finish();
    }
}
