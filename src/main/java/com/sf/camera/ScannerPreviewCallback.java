/*
 * Passes each preview frame to ScannerManager with the camera's current preview width and height,
 * and prints any exception so it does not leave the camera callback.
 */
package com.sf.camera;

import android.hardware.Camera;

import com.sf.scan.ScannerManager;

public class ScannerPreviewCallback implements Camera.PreviewCallback {

	private ScannerManager scannerManager;

	public ScannerPreviewCallback(ScannerManager scannerManager) {
		this.scannerManager = scannerManager;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		try {
			// The size is read again for each frame, so it matches whatever configureParameters
			// last set.
			Camera.Size dr = camera.getParameters().getPreviewSize();
			scannerManager.handlePreviewFrameData(data, dr.width, dr.height);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
