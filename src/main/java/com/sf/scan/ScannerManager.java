/*
 * Connects camera preview frames to the decoder and handles decoded results for the scanner view.
 * Each frame goes to FrameDecoder with the current display rotation and crop rectangle. The crop
 * rectangle is scaled from preview-view pixels to rotated frame pixels whenever the view size or
 * the crop area changes. Decoded results are accepted through checkResult. completeDecodeResult
 * then beeps, vibrates and calls the scan callback. release stops the decoder thread.
 */
package com.sf.scan;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.sf.AbstractManager;
import com.sf.camera.CameraManager;
import com.sf.utils.CommonUtils;
import com.sf.utils.LogUtils;

public final class ScannerManager extends AbstractManager<String[]> {
    private static final String TAG = ScannerManager.class.getSimpleName();

    // 预览View尺寸
    private int previewWidth;
    /**
     * Set only by onPreviewSizeChanged, and zero until then.
     */
    private int previewHeight;
    //截取区域
    private Rect cropRect;
    //结果检查
    private ResultChecker resultChecker;
    private ScannerView.CropCallback cropCallback;
    private ScannerView.ScanResultCallback scanResultCallback;
    //解码器
    private FrameDecoder frameDecoder;

    public ScannerManager(Context context, CameraManager cameraManager) {
        super(context, cameraManager);
        frameDecoder = new FrameDecoder(this);
    }

    /**
     * 更新截取矩形
     */
    private void updateCropRect(Rect rawCropRect) {
        // When the camera is closed or the view size is unknown, the previous cropRect is kept and
        // the call only logs.
        if (!cameraManager.isOpen()) {
            LogUtils.log(TAG,"camera not initialized, crop rect calculate failed");
            return;
        }
        if (previewWidth != 0 && previewHeight != 0) {
            Camera.Size previewSize = cameraManager.getPreviewSize();
            int rotation = CommonUtils.getRotation(context);
            int width = previewSize.height;
            int height = previewSize.width;
            // At rotation 0 or 180 the frame is handled turned, so its sides swap. Rotation 90 or
            // 270 keeps the camera's own width and height.
            if (rotation == 90 || rotation == 270) {
                width = previewSize.width;
                height = previewSize.height;
            }

            // Example: a 1280x720 preview at rotation 0, a 1080x1920 view and a raw crop of
            // (140,400,940,1200) give left 140*720/1080=93, top 266, and a width and height of 533
            // each. Multiplying before dividing keeps the truncation to the last step.
            int left = rawCropRect.left * width / previewWidth;
            int top = rawCropRect.top * height / previewHeight;
            int widthCrop = rawCropRect.width() * width / previewWidth;
            int heightCrop = rawCropRect.height() * height / previewHeight;

            cropRect = new Rect(left, top, left + widthCrop, top + heightCrop);
        } else {
            LogUtils.log(TAG, "preview view haven't initialized, crop rect calculate failed");
        }
    }

    private void decodeFrame(byte[] data, int width, int height, int rotation) {
        // Reads cropRect when each frame is queued, so a later update affects only later frames.
        frameDecoder.decodeAsync(data, width, height, rotation, cropRect);
    }

    /**
     * 预览View尺寸发生变化
     */
    void onPreviewSizeChanged(int width, int height) {
        previewWidth = width;
        previewHeight = height;

        Rect rawCropRect = null;
        if (cropCallback != null) {
            rawCropRect = cropCallback.onCropRect();
        }

        // With no callback, or a callback returning null, the whole preview view is used as the
        // crop.
        if (rawCropRect == null) {
            rawCropRect = new Rect(0, 0, width, height);
        }
        updateCropRect(rawCropRect);
    }

    void setCropCallback(ScannerView.CropCallback cropCallback) {
        this.cropCallback = cropCallback;
    }

    void setScanResultCallback(ScannerView.ScanResultCallback scanResultCallback) {
        this.scanResultCallback = scanResultCallback;
    }
    public void setResultChecker(ResultChecker resultChecker) {
        this.resultChecker = resultChecker;
    }


    // 结果检查
    @Override
    public boolean checkResult(String[] results){
        // A result passes only when it is non-empty and, if a checker is set, that checker accepts
        // it.
        boolean hasResult = results != null && results.length > 0;
        boolean checkResult = true;
        if (hasResult && resultChecker != null) { // results != null && results.length >= 1
            checkResult = resultChecker.check(results);
        }
        return hasResult && checkResult;
    }

    @Override
    public void completeDecodeResult(String[] results) {
        if (beepManager != null && beepEnabled) {
            beepManager.play(1);
        }

        if(vibrator != null && vibrateEnabled){
            // A repeat index of -1 plays the pattern once.
            vibrator.vibrate(vibratePattern, -1);
        }

        if (scanResultCallback != null) {
            scanResultCallback.handleResult(results);
        }
    }

    /**
     * 启用精确模式，ZXing与ZBar解码结果一致时才有效
     */
    public void enableExactMode() {
        frameDecoder.enableExactMode();
    }

    @Override
    public void handlePreviewFrameData(byte[] data, int width, int height) {
        // The display rotation is read again for every frame, so turning the screen takes effect
        // on the next frame.
        decodeFrame(data, width, height, CommonUtils.getRotation(context));
    }

    @Override
    public void release() {
        super.release();
        // The decoder is set to null so that a second release skips shutdown.
        if (frameDecoder != null) {
            frameDecoder.shutdown();
            frameDecoder = null;
        }
    }

    /**
     * 设置截取区域
     */
    public void setCropArea(int left, int top, int right, int bottom) {
        setCropArea(new Rect(left, top, right, bottom));
    }

    public void setCropArea(Rect cropArea) {
        if(cropArea == null){
            throw new IllegalArgumentException("cropArea can't be null");
        }
        updateCropRect(cropArea);
    }

    /**
     * Called only with a non-null, non-empty result array.
     */
    public interface ResultChecker {
        boolean check(String[] results);
    }
}
