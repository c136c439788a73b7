package com.sf;

import android.content.Context;
import android.os.Vibrator;
import android.view.Display;
import android.view.WindowManager;

import com.sf.camera.CameraManager;
import com.sf.camera.FocusMode;

/**
 * Decode loop shared by the scanner and the OCR managers: a preview frame goes to
 * handlePreviewFrameData, the decoder reports back through handleDecodeResult (any thread), an
 * accepted result reaches completeDecodeResult on the main thread, and the next one-shot preview
 * frame is requested after each outcome.
 */
public abstract class AbstractManager<T> {
    /**
     * Pause after a delivered result before the next frame is asked for, so one code is not
     * reported many times a second.
     */
    private static final long RESULT_PREVIEW_DELAY = 1000;

    protected Context context;
    protected CameraManager cameraManager;
    protected BeepManager beepManager;
    protected boolean beepEnabled;
    protected Vibrator vibrator;
    protected boolean vibrateEnabled;
    protected long[] vibratePattern = {0, 200};
    protected Display rotationSource;

    private ManagerMessenger<T> messenger;
    private volatile boolean released;

    public AbstractManager(Context context, CameraManager cameraManager) {
        this.context = context;
        this.cameraManager = cameraManager;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.rotationSource = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        this.messenger = new ManagerMessenger<>(context, this);
    }

    public abstract boolean checkResult(T result);

    public abstract void completeDecodeResult(T result);

    public abstract void handlePreviewFrameData(byte[] data, int width, int height);

    /**
     * Called by the decoder with each frame's outcome: an accepted result goes to the main thread,
     * anything else asks for the next frame at once.
     */
    public void handleDecodeResult(T result) {
        if (released) {
            return;
        }
        if (checkResult(result)) {
            messenger.dispatchMessage(result);
        } else {
            messenger.requestPreviewDelayed(0);
        }
    }

    void handleResult(T result) {
        if (released) {
            return;
        }
        completeDecodeResult(result);
        messenger.requestPreviewDelayed(RESULT_PREVIEW_DELAY);
    }

    void requestNextPreview() {
        if (!released) {
            cameraManager.requestOneShotPreview();
        }
    }

    public void enableBeep(boolean enabled) {
        beepEnabled = enabled;
        if (enabled && beepManager == null) {
            beepManager = new BeepManager(context);
        }
    }

    public void setFocusMode(FocusMode mode) {
        cameraManager.setFocusMode(mode);
    }

    public void setFocusPeriod(long intervalInMillis) {
        cameraManager.setFocusInterval(intervalInMillis);
    }

    public void openFlashlight() {
        cameraManager.turnOnTorch();
    }

    public void offFlashlight() {
        cameraManager.setFlashOff();
    }

    public void release() {
        released = true;
        messenger.getHandler().removeCallbacksAndMessages(null);
        if (beepManager != null) {
            beepManager.release();
            beepManager = null;
        }
    }
}
