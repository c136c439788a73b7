/*
 * Connects camera preview frames to the OCR pipeline: each frame is passed with its rotation to a
 * FrameProcessor, which reports detection points back through showResult and finished results
 * through completeDecodeResult. On completion the manager plays the beep, vibrates, and hands the
 * result to the callback set by OcrView. The view is held weakly so the manager does not keep it
 * alive. release clears the callback and the processor, so no frames should be passed in
 * afterwards.
 */
package com.sf.ocr;

import android.content.Context;

import com.sf.AbstractManager;
import com.sf.camera.CameraManager;
import com.sf.utils.CommonUtils;

import java.lang.ref.WeakReference;

public final class OcrManager extends AbstractManager<SimpleOcrResult> {

  private OcrView.OcrResultCallback resultCallback;

  private FrameProcessor frameProcessor = new FrameProcessor(this);
  /**
   * Held weakly, so a manager that outlives its view only skips drawing.
   */
  private WeakReference<OcrView> viewRef;

  public OcrManager(Context context, CameraManager camera, OcrView view) {
    super(context, camera);
    this.viewRef = new WeakReference<>(view);
  }

  private void processFrame(byte[] frameData, int width, int height, int frameRotation) {
    frameProcessor.process(frameData, width, height, frameRotation);
  }

  void setResultCallback(OcrView.OcrResultCallback callback) {
    this.resultCallback = callback;
  }

  /**
   * Drops the points without drawing once the view has been collected.
   */
  void showResult(int[] detectPoints, boolean isCompleted, int frameWidth, int frameHeight) {
    OcrView view = viewRef.get();
    if (view != null) {
      view.drawResult(detectPoints, isCompleted, frameWidth, frameHeight);
    }
  }

  @Override
  public boolean checkResult(SimpleOcrResult result) {
    // Any non-null result counts as valid.
    return result != null;
  }

  @Override
  public void completeDecodeResult(SimpleOcrResult result) {
    if (beepManager != null && beepEnabled) {
      beepManager.play(1);
    }

    if (vibrator != null && vibrateEnabled) {
      // A repeat index of -1 plays the pattern once.
      vibrator.vibrate(vibratePattern, -1);
    }

    if ((resultCallback != null)) {
      resultCallback.handleResult(result);
    }
  }

  @Override
  public void handlePreviewFrameData(byte[] frameData, int width, int height) {
    // Rotation is read for each frame, so turning the device affects the next frame.
    processFrame(frameData, width, height, CommonUtils.getFrameRotation(rotationSource));
  }

  @Override
  public void release() {
    super.release();

    resultCallback = null;

    if (frameProcessor != null) {
      frameProcessor.release();
      frameProcessor = null;
    }
  }
}
