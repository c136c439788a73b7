/*
 * Camera preview view that hosts either a SurfaceView (the default) or a TextureView, chosen by a
 * constructor flag or the useTextureView XML attribute. Each constructor first adds the preview
 * child, then creates the CameraManager and the ScannerManager. The surface callbacks drive the
 * camera: a created or available surface opens the preview, a size change restarts it and
 * recomputes the manager's crop, and destruction closes it. pause and resume close the camera and
 * then replay the callbacks using the saved surface and size. Detaching from the window releases
 * the manager, after which the setters do nothing.
 */
package com.sf.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sf.camera.CameraManager;
import com.sf.camera.ScannerPreviewCallback;
import com.sf.scanner.R;

/**
 * 扫码View
 */
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    private ScannerManager manager;
    private CameraManager camera;
    /**
     * Cleared only when the surface is destroyed. pause leaves it set, so resume knows a surface
     * is still there to reopen.
     */
    private boolean cameraOpened;
    /**
     * Holds a SurfaceTexture or a SurfaceHolder, depending on useTextureView, and resume casts it
     * back by that flag.
     */
    private Object surface;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Set by the (Context, boolean) constructor or by readAttributes. The plain Context
     * constructor passes false.
     */
    private boolean useTextureView;
    private SurfaceView surfaceView;
    private TextureView textureView;

    public ScannerView(Context context) {
        this(context, false);
    }

    public ScannerView(Context context, boolean useTextureView) {
        super(context);
        this.useTextureView = useTextureView;
        initContent(context);
        initCamera();
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent(context, attrs);
        initCamera();
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContent(context, attrs, defStyleAttr);
        initCamera();
    }

    /**
     * {@link android.view.TextureView.SurfaceTextureListener} 接口回调
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The camera is opened first so that camera.isOpen is true when updateSurface recomputes
        // the crop.
        openCamera(surface);
        updateSurface(surface, width, height);

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateSurface(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true tells TextureView that it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * {@link SurfaceHolder.Callback} 接口回调
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        updateSurface(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    public final ScannerManager getScannerManager() {
        // Null after the view is detached from the window.
        return manager;
    }

    /**
     * 暂停相机预览
     */
    public void pause() {
        if (camera != null) {
            camera.close();
        }
    }

    /**
     * 恢复相机预览
     */
    public void resume() {
        if (cameraOpened && camera != null) {
            if (useTextureView) {
                // Replays the same open-then-resize sequence the system callbacks would run, using
                // the last saved size. The format argument of 0 is not used by updateSurface.
                onSurfaceTextureAvailable((SurfaceTexture) surface, surfaceWidth, surfaceHeight);
            } else {
                surfaceCreated((SurfaceHolder) surface);
                surfaceChanged((SurfaceHolder) surface, 0, surfaceWidth, surfaceHeight);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (manager != null) {
            // Stops the decoder thread. camera is set to null as well, so later surface callbacks
            // only store the surface.
            manager.release();
            manager = null;
        }
        camera = null;
    }

    public void setCropCallback(CropCallback cropCallback) {
        if (manager != null) {
            manager.setCropCallback(cropCallback);
        }
    }

    public void setScanResultCallback(ScanResultCallback scanResultCallback) {
        if (manager != null) {
            manager.setScanResultCallback(scanResultCallback);
        }
    }

    private void updateSurface(Object surface, int width, int height) {
        this.surface = surface;
        surfaceWidth = width;
        surfaceHeight = height;

        if (camera == null) {
            return;
        }
        // The preview restarts even when the camera is not open. The crop is recomputed only when
        // it is open, because updateCropRect needs the preview size.
        camera.restartPreview(width, height);
        // 相机已打开时才能按预览尺寸计算截取区域
        if (camera.isOpen()) {
            manager.onPreviewSizeChanged(surfaceWidth, surfaceHeight);
        }
    }

    private void bindTextureListener() {
        textureView.setSurfaceTextureListener(this);
    }

    private void openCamera(Object surface) {
        // A missing permission only shows a toast. The open attempt still happens below.
        checkCameraPermission();
        // This is set before the attempt, so a failed open still allows resume to try again.
        cameraOpened = true;

        try {
            // open camera
            if (useTextureView) {
                camera.openPreview((SurfaceTexture) surface);
            } else {
                camera.openPreview((SurfaceHolder) surface);
            }
            // The callback is registered only if openPreview did not throw.
            camera.setPreviewCallback(new ScannerPreviewCallback(manager));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "相机打开失败，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    private void closeCamera() {
        cameraOpened = false; // 关闭相机设置标志
        if (camera != null) {
            camera.close();
        }
    }

    private void initCamera() {
        camera = new CameraManager(getContext());
        // The manager shares this CameraManager. Both are created after the preview child is
        // added.
        manager = new ScannerManager(getContext(), camera);
    }

    private void initContent(Context context) {
        if (useTextureView) {
            textureView = new TextureView(context);
            bindTextureListener();
            addPreviewView();
        } else {
            surfaceView = new SurfaceView(context);
            configureSurfaceHolder();
            addSurfaceView();
        }
    }

    private void initContent(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        if (useTextureView) {
            textureView = new TextureView(context, attrs);
            bindTextureListener();
            addPreviewView();
        } else {
            surfaceView = new SurfaceView(context, attrs);
            configureSurfaceHolder();
            addSurfaceView();
        }
    }

    private void initContent(Context context, AttributeSet attrs, int defStyleAttr) {
        readAttributes(context, attrs);
        if (useTextureView) {
            textureView = new TextureView(context, attrs, defStyleAttr);
            bindTextureListener();
            addPreviewView();
        } else {
            surfaceView = new SurfaceView(context, attrs, defStyleAttr);
            configureSurfaceHolder();
            addSurfaceView();
        }
    }

    private void addPreviewView() {
        // 预览View置于底部
        addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addSurfaceView() {
        addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void configureSurfaceHolder() {
        // 配置SurfaceHolder
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the screen on while the SurfaceView is shown.
        surfaceView.getHolder().setKeepScreenOn(true);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The attribute must be read before the preview child is created, because it decides which
        // child type is built.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScannerView);
        useTextureView = typedArray.getBoolean(R.styleable.ScannerView_useTextureView, false);
        typedArray.recycle();
    }

    /**
     * 截取矩形回调，回调该方法以调整截取矩形
     */
    public interface CropCallback {
        /**
         * The returned rectangle is in preview-view pixels. Returning null means the whole view is
         * used.
         */
        Rect onCropRect();
    }

    /**
     * 扫码结果回调
     */
    public interface ScanResultCallback {
        void handleResult(String[] results);
    }

    private void checkCameraPermission() {
        //6.0检测是否开通相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checked at run time only on Android 6.0 and later, where the camera permission can
            // be denied after install.
            if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "没有开启相机权限", Toast.LENGTH_LONG).show();
            }
        }
    }
}
