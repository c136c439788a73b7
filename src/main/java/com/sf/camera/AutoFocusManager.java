/*
 * Runs a repeating autofocus loop for CameraManager's period focus mode. startFocus starts one
 * camera autoFocus pass. The callback clears the busy flag and queues a retry on a single-thread
 * executor. The retry sleeps for CameraManager's focus interval, then calls startFocus again.
 * shutdown ends the loop by setting destroyed, interrupting the sleeping task and making the
 * executor reject new retries.
 */
package com.sf.camera;

import android.hardware.Camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class AutoFocusManager {
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			focusing = false;
			try {
				// After shutdownNow the executor rejects this task; the exception is caught here,
				// which ends the loop.
				executor.execute(new AutoFocusRetryTask());
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	};

	private ExecutorService executor;
	private CameraManager cameraManager;
	/**
	 * Stops a second autoFocus from starting while one is still running.
	 */
	private boolean focusing;
	private boolean destroyed;

	public AutoFocusManager(CameraManager manager) {
		cameraManager = manager;
		executor = Executors.newSingleThreadExecutor();
	}

	public void startFocus() {
		Camera camera = cameraManager.getCamera();
		// destroyed also stops a retry whose sleep was interrupted by shutdown, since run still
		// calls startFocus after the interrupt.
		if (camera == null || focusing || destroyed) {
			return;
		}
		focusing = true;
		try {
			camera.autoFocus(autoFocusCallback);
		} catch (RuntimeException e) {
			// Cleared so that a later startFocus can try again.
			focusing = false;
			e.printStackTrace();
		}
	}

	public void shutdown() {
		destroyed = true;
		executor.shutdownNow();
		Camera camera = cameraManager.getCamera();
		if (camera != null) {
			try {
				camera.cancelAutoFocus();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			focusing = false;
		}
	}

	// 等待聚焦间隔后再次发起聚焦
	private class AutoFocusRetryTask implements Runnable {
		@Override
		public void run() {
			try {
				// The interval is read again on every pass, so setFocusInterval takes effect on
				// the next retry.
				Thread.sleep(cameraManager.getFocusInterval());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			startFocus();
		}
	}
}
