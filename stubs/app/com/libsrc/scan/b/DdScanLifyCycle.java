/*
 * Stand-in for the closed barcode-scanner library com.libsrc.scan.b (DdScanLifyCycle), built on
 * the tree's own camera code (com.sf.camera.CameraManager) and ZXing (com.sf.utils.CodeUtils).
 * It follows the host activity's life cycle: onResume shows the camera on the given SurfaceView,
 * each one-shot preview frame is decoded on a background thread, and each code found goes to
 * IScanResult.onSuccess on the main thread; scanning goes on until onPause. Camera problems go to
 * cameraFailed.
 */
package com.libsrc.scan.b;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.libsrc.scan.b.inter.IScanResult;
import com.sf.camera.CameraManager;
import com.sf.utils.CodeUtils;
import com.sf.utils.CommonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DdScanLifyCycle implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Activity activity;
    private final IScanResult scanResult;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraManager cameraManager;
    private ExecutorService decoder;
    private SurfaceHolder holder;
    private volatile boolean scanning;

    public DdScanLifyCycle(Activity activity, IScanResult scanResult) {
        this.activity = activity;
        this.scanResult = scanResult;
    }

    public void onCreate() {
        cameraManager = new CameraManager(activity);
        decoder = Executors.newSingleThreadExecutor();
    }

    public void onResume(SurfaceView surfaceView) throws OpenDdScanException {
        if (cameraManager == null || decoder == null) {
            throw new OpenDdScanException("onCreate() was not called");
        }
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    public void onPause() {
        scanning = false;
        if (holder != null) {
            holder.removeCallback(this);
        }
        if (cameraManager != null) {
            cameraManager.close();
        }
    }

    public void onDestory() {
        onPause();
        if (decoder != null) {
            decoder.shutdownNow();
            decoder = null;
        }
    }

    public void openLight() {
        cameraManager.turnOnTorch();
    }

    public void offLight() {
        cameraManager.setFlashOff();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.openPreview(surfaceHolder);
            cameraManager.setPreviewCallback(this);
            scanning = true;
        } catch (RuntimeException e) {
            scanResult.cameraFailed(e);
            return;
        }
        scanResult.surfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (!cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.restartPreview(width, height);
        } catch (RuntimeException e) {
            scanResult.cameraFailed(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        scanning = false;
        cameraManager.close();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!scanning || decoder == null) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final int rotation = CommonUtils.getRotation(activity);
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String result;
                try {
                    result = decode(data, size.width, size.height, rotation);
                } catch (RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            scanResult.onFailed();
                        }
                    });
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!scanning) {
                            return;
                        }
                        if (result != null) {
                            scanResult.onSuccess(result);
                        }
                        if (scanning) {
                            cameraManager.requestOneShotPreview();
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the frame turned upright for a portrait display (1D codes are read along rows).
     */
    private static String decode(byte[] data, int width, int height, int rotation) {
        byte[] frame = data;
        int w = width;
        int h = height;
        if (rotation == 0 || rotation == 180) {
            frame = new byte[data.length];
            CodeUtils.rotateYUV420Degree90Simple(data, frame, width, height);
            w = height;
            h = width;
        }
        String[] results = CodeUtils.decodeByZxing(frame, w, h, null);
        if (results == null || results.length == 0) {
            results = CodeUtils.decodeByZBar(frame, w, h, null);
        }
        return results != null && results.length > 0 ? results[0] : null;
    }
}
