/*
 * Feeds one synthetic camera frame through ScanActivity's preview path under Robolectric and
 * checks that the decoded waybill number comes back as the activity result.
 */
package com.valbevel.idss.queryidentity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sf.camera.CameraManager;
import com.sf.scan.Frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The waybill scan screen reads the bar code in the camera frame and hands back waybillNo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanActivityTest {

    @Test
    public void returnsTheScannedWaybillNumber() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Registered before setup so that the camera the activity opens reports a 90° orientation.
        ShadowCamera.addCameraInfo(0, info);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();

        // the preview surface comes up
        SurfaceView surfaceView = activity.findViewById(R.id.surface_view);
        SurfaceHolder holder = surfaceView.getHolder();
        // Robolectric creates no real surface, so each registered callback is told by hand that a
        // 480 by 640 surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 640);
        }

        // the camera shows a waybill bar code held upright before the phone
        String waybillNo = "SF1302004718903";
        // The frame is drawn at 480 by 640, then passed through turnBack with the same 90 as the
        // camera orientation before NV21 conversion.
        byte[] upright = Frames.upright(waybillNo, 480, 640, 40, 260, 400, 120);
        // mDdScanLifeCycle, cameraManager and getCamera are private internals reached by
        // reflection, so renaming any of them breaks this test before the frame is sent.
        Object scanner = ReflectionHelpers.getField(activity, "mDdScanLifeCycle");
        CameraManager cameraManager = ReflectionHelpers.getField(scanner, "cameraManager");
        Camera camera = ReflectionHelpers.callInstanceMethod(cameraManager, "getCamera");
        // invokePreviewCallback hands the bytes to the preview callback the app registered, as if
        // the camera had produced them.
        shadowOf(camera).invokePreviewCallback(Frames.nv21(Frames.turnBack(upright, 480, 640, 90)));

        // Waits up to 200 rounds of 50 ms (about 10 s), idling the main looper so that a result
        // posted from another thread can finish the activity.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(waybillNo, shadowOf(activity).getResultIntent().getStringExtra(ScanActivity.WAYBILL_NO));
    }
}
