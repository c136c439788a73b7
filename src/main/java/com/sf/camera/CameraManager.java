/*
 * Owns one android.hardware.Camera and drives its lifecycle: opening with retries, setting
 * parameters and display orientation, starting and stopping the preview, handing single frames to
 * a preview callback, switching the flash, and focusing. In FOCUS_MODE_CONTINUOUS, focusing is
 * left to the camera parameters. In FOCUS_MODE_PERIOD, an AutoFocusManager runs a timed autoFocus
 * loop and reads the camera and interval through package-private getters. A typical sequence is
 * openPreview, setPreviewCallback, restartPreview, then close. The camera, previewing and
 * autoFocusManager fields hold the shared state.
 */
package com.sf.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.sf.utils.CameraParamUtil;
import com.sf.utils.CommonUtils;

import java.io.IOException;

public class CameraManager {

	private Context context;
	private AutoFocusManager autoFocusManager;
	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	/**
	 * Time in milliseconds AutoFocusManager waits between autofocus passes.
	 */
	private long focusInterval = 2000;
	private FocusMode focusMode = FocusMode.FOCUS_MODE_CONTINUOUS;//默认开启连续聚焦模式
	/**
	 * Tracks preview state, so repeated start or stop calls do nothing.
	 */
	private boolean previewing;

	/**
	 * 根据需求选择预览图像的尺寸
	 * 
	 * @param parameters
	 * @param mScreenWidth
	 * @param mScreenHeight
	 * @return 选中的预览尺寸
	 */
	protected Camera.Size chooseOptimalPreviewSize(Camera.Parameters parameters, int mScreenWidth, int mScreenHeight) {
		return CameraParamUtil.findBestPreviewSize(parameters, mScreenWidth, mScreenHeight);
	}

	public FocusMode getFocusMode() {
		return focusMode;
	}

	/**
	 * Does nothing until open has succeeded, and the mode in effect when it runs decides which
	 * focus parameters are set.
	 */
	public void configureParameters(int mScreenWidth, int mScreenHeight) {
		if (null == camera)
			return;
		Camera.Parameters cameraParameters = camera.getParameters();
		Camera.Size previewSize = chooseOptimalPreviewSize(cameraParameters, mScreenWidth, mScreenHeight);
		Camera.Size oldPreviewSize = cameraParameters.getPreviewSize();
		cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
		// On this one device model, the chosen preview size is applied at once and reverted to the
		// old size if the camera rejects it. On other models the size goes in only with the final
		// setParameters call.
		if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.MODEL.equalsIgnoreCase("PE-TL10")) {
			try {
				camera.setParameters(cameraParameters);
			} catch (Exception e) {
				e.printStackTrace();
				cameraParameters.setPreviewSize(oldPreviewSize.width, oldPreviewSize.height);
			}
		}
		CameraParamUtil.setDefaultParameters(cameraParameters);
		CameraParamUtil.setExtraParameters(cameraParameters);
		if (focusMode == FocusMode.FOCUS_MODE_CONTINUOUS) {
			CameraParamUtil.setContinuousFocus(cameraParameters);
		} else if (focusMode == FocusMode.FOCUS_MODE_PERIOD) {
			CameraParamUtil.setAutoFocus(cameraParameters);
		}
		camera.setParameters(cameraParameters);
		int degress = CommonUtils.getDisplayRotation(context);
		int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		// Worked example: sensor orientation 90 and display rotation 270 give (90+360-270)%360 =
		// 180; adding 360 keeps the sum non-negative before the modulo.
		degress = (info.orientation + 360 - degress) % 360;
		camera.setDisplayOrientation(degress);

	}

	public CameraManager(Context context) {
		// Only the application context is kept; configureParameters later uses it to read the
		// display rotation.
		this.context = context.getApplicationContext();

	}

	/**
	 * 设置聚焦间隔时间
	 * 
	 * @param intervalInMillis
	 */
	public void setFocusInterval(long intervalInMillis) {
		this.focusInterval = intervalInMillis;
	}

	public void setPreviewTexture(SurfaceTexture texture) {
		if (null != camera) {
			try {
				camera.setPreviewTexture(texture);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
		// Stored only; it reaches the camera when requestOneShotPreview runs.
		this.previewCallback = previewCallback;
	}

	public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
		if (null != camera) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置聚焦模式，默认使用连续聚焦
	 * 
	 * @param mode
	 *            FOCUS_MODE_PERIOD 使用周期性聚焦，FOCUS_MODE_CONTINUOUS 使用连续聚焦
	 */
	public void setFocusMode(FocusMode mode) {
		// Read by configureParameters and restartPreview, so set it before restartPreview for it
		// to take effect.
		this.focusMode = mode;
	}

	long getFocusInterval() {
		return this.focusInterval;
	}

	/**
	 * The parameters are set before the preview restarts so the new size is used. The one-shot
	 * callback is requested after resetPreview, because stopPreview sets the camera's preview
	 * callback to null.
	 */
	public void restartPreview(int width, int height) {
		configureParameters(width, height);
		resetPreview();
		requestOneShotPreview();
		// Continuous mode needs no loop, because the focus parameter set in configureParameters
		// handles it.
		if (getFocusMode() == FocusMode.FOCUS_MODE_PERIOD) {
			startAutoFocus();
		}
	}

	public void openPreview(SurfaceTexture surfaceTexture) {
		if (this.open()) {
			setPreviewTexture(surfaceTexture);
		} else {
			throw new RuntimeException("打开相机失败");
		}
	}

	public void openPreview(SurfaceHolder surfaceHolder) {
		if (this.open()) {
			setPreviewDisplay(surfaceHolder);
		} else {
			throw new RuntimeException("打开相机失败");
		}
	}

	Camera getCamera() {
		return this.camera;
	}

	/**
	 * Starts the loop only when the camera's current focus mode is auto or macro. An existing
	 * manager is reused, and its startFocus ignores the call while a pass is running.
	 */
	public void startAutoFocus() {
		if (camera != null) {
			String currentFocusMode = camera.getParameters().getFocusMode();
			if (currentFocusMode == null) {
				return;
			}

			boolean manual = currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
					|| currentFocusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO);
			if (manual) {
				if (autoFocusManager == null) {
					autoFocusManager = new AutoFocusManager(this);
				}

				autoFocusManager.startFocus();

			}
		}
	}

	public void stopAutoFocus() {
		if (autoFocusManager != null) {
			autoFocusManager.shutdown();
			// Cleared because a shut-down executor cannot run new retries; the next startAutoFocus
			// builds a fresh manager.
			autoFocusManager = null;
		}
	}

	public Camera.Size getPreviewSize() {
		if (camera == null) {
			throw new RuntimeException("camera not initialized");
		}
		return camera.getParameters().getPreviewSize();
	}

	public Camera.Size getPreviewSize2() {
		return getPreviewSize();
	}

	/**
	 * Releases any earlier camera, then makes up to 3 attempts, sleeping 500 ms after each one
	 * that fails. When all fail, that adds about 1.5 s of sleep before returning false.
	 */
	public boolean open() {

		release();

		for (int index = 0; index < 3; index++) {
			try {
				camera = android.hardware.Camera.open();
				if (camera != null) {
					// Reading the parameters checks that the opened camera works; if this throws,
					// the camera is released and the next attempt runs.
					camera.getParameters();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (camera != null) {
					camera.release();
				}
				camera = null;
			}
			if (camera == null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				return true;
			}
		}

		return false;
	}

	public boolean isOpen() {
		return camera != null;
	}

	public synchronized void release() {

		if (camera != null) {
			if (this.autoFocusManager != null) {
				this.autoFocusManager.shutdown();
			}
			stopPreview();
			camera.release();
			camera = null;
		}
		// Cleared even when no camera was open.
		autoFocusManager = null;

	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// The callback is cleared before stopping, so no frame is delivered during teardown.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public void resetPreview() {
		this.stopPreview();
		this.startPreview();
	}

	/**
	 * Delivers just one frame, so call it again for each further frame.
	 */
	public void requestOneShotPreview() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void turnOnTorch() {
		if (camera != null) {
			Camera.Parameters parms = camera.getParameters();
			parms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parms);
		}

	}

	public void setFlashAuto() {
		if (camera != null) {
			Camera.Parameters parms = camera.getParameters();
			parms.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			camera.setParameters(parms);
		}
	}

	public void setFlashOff() {
		if (camera != null) {
			Camera.Parameters parms = camera.getParameters();
			parms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parms);
		}
	}

	public void close() {
		stopAutoFocus();
		stopPreview();
		// After close, requestOneShotPreview passes null until a new callback is set.
		setPreviewCallback(null);
		release();
	}

}
