package com.sf.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/** Periodic focus runs while the camera is open and stops when the camera is let go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraManagerTest {

    @Test
    public void releaseStopsThePeriodicFocusLoop() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        CameraManager manager = new CameraManager(RuntimeEnvironment.getApplication());
        manager.setFocusMode(FocusMode.FOCUS_MODE_PERIOD);
        assertTrue(manager.open());
        Camera camera = manager.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);

        manager.restartPreview(1080, 1920);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // one focus round ends; the loop waits for the next one
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        manager.release();
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }
}
