// Stand-in for zxing-library's CaptureFragment (com.uuzuche.lib_zxing, not served by a registry):
// shows the layout CodeUtils.setFragmentArgs gave it, runs the back camera's preview in the first
// SurfaceView of that layout, and decodes preview frames with com.google.zxing:core (served) on a
// worker thread until one holds a code, which goes to the AnalyzeCallback.
package com.uuzuche.lib_zxing.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private Camera camera;
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public CodeUtils.AnalyzeCallback getAnalyzeCallback() {
        return analyzeCallback;
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments set, requireArguments throws here, unlike the library's fragment,
        // which falls back to its own default capture layout.
        View view = inflater.inflate(requireArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
        SurfaceView preview = findPreview(view);
        if (preview != null) preview.getHolder().addCallback(this);
        return view;
    }

    private static SurfaceView findPreview(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findPreview(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) return; // no back camera
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            camera.setDisplayOrientation(portrait ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            Log.w("CaptureFragment", "camera unavailable", e);
            release();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        decoder.execute(() -> {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
            String result = CodeUtils.decode(source);
            main.post(() -> {
                if (camera != frameCamera) return; // released meanwhile
                if (result == null) {
                    frameCamera.setOneShotPreviewCallback(this);
                } else if (analyzeCallback != null) {
                    analyzeCallback.onAnalyzeSuccess(Bitmap.createBitmap(source.renderThumbnail(),
                            source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888), result);
                }
            });
        });
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }
}
