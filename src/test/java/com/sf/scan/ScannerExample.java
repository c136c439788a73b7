package com.sf.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sf.camera.CameraManager;
import com.intsig.nativelib.ExpScanner;
import com.sf.enums.OcrState;
import com.sf.ocr.BaseOcrScanActivity;
import com.sf.ocr.OcrResult;
import com.sf.ocr.OcrView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Examples of the two scanning SDKs: an activity hosting com.sf.scan.ScannerView decodes a bar
 * code frame fed to the camera, and a BaseOcrScanActivity subclass gets dealResult for a waybill
 * frame and fetches that job's fields and encrypted picture. Run with: mvn -B -ntp test -Dtest=ScannerExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerExample {

    /** A small screen that shows the scanner and keeps what it reads. */
    public static class ScanScreen extends Activity {
        final List<String> results = new ArrayList<>();
        ScannerView scannerView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            scannerView = new ScannerView(this);
            scannerView.setScanResultCallback(new ScannerView.ScanResultCallback() {
                @Override
                public void handleResult(String[] texts) {
                    for (String text : texts) {
                        results.add(text);
                    }
                }
            });
            setContentView(scannerView);
        }
    }

    /** A waybill OCR screen: the SDK's base activity, with a plain container. */
    public static class OcrScreen extends BaseOcrScanActivity {
        final List<String> results = new ArrayList<>();
        private FrameLayout container;

        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            container = new FrameLayout(this);
            setContentView(container);
        }

        @Override
        protected void dealResult(long newJobId, String barCode) {
            results.add(newJobId + ":" + barCode);
        }

        @Override
        public ViewGroup getContainer() {
            return container;
        }
    }

    @Before
    public void setUp() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    private static Camera cameraOf(Object view) {
        CameraManager manager = ReflectionHelpers.getField(view, "camera");
        return ReflectionHelpers.callInstanceMethod(manager, "getCamera");
    }

    private static void waitFor(List<String> results) throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scannerViewDecodesABarCodeFrame() throws Exception {
        ScanScreen screen = Robolectric.buildActivity(ScanScreen.class).setup().get();
        // the surface comes up: the view opens the camera and starts the preview
        SurfaceView surface = (SurfaceView) screen.scannerView.getChildAt(0);
        screen.scannerView.surfaceCreated(surface.getHolder());
        screen.scannerView.surfaceChanged(surface.getHolder(), 0, 480, 640);

        // the camera delivers a landscape 640x480 frame of a bar code held upright before the phone
        String text = "SF1234567890123";
        byte[] upright = Frames.upright(text, 480, 640, 40, 200, 400, 120);
        shadowOf(cameraOf(screen.scannerView)).invokePreviewCallback(
                Frames.nv21(Frames.turnBack(upright, 480, 640, 90)));

        waitFor(screen.results);
        System.out.println("ScannerView read: " + screen.results);
        assertEquals(1, screen.results.size());
        assertEquals(text, screen.results.get(0));
    }

    @Test
    public void ocrActivityGetsDealResultForAWaybillFrame() throws Exception {
        Intent intent = new Intent().putExtra("EXTRA_APP_KEY", "example-app-key");
        OcrScreen screen = Robolectric.buildActivity(OcrScreen.class, intent).setup().get();
        // the engine's licence check stays in force (no key passes it: the screen shows its
        // failure toast); the example begins behind it, with the engine opened by the test alone
        assertEquals(screen.getString(com.sf.scanner.R.string.msg_init_ocr_failed), ShadowToast.getTextOfLatestToast());
        Field opened = ExpScanner.class.getDeclaredField("initialized");
        opened.setAccessible(true);
        opened.set(null, true);
        OcrView ocrView = (OcrView) screen.getContainer().getChildAt(0);
        SurfaceView surface = (SurfaceView) ocrView.getChildAt(0);
        ocrView.surfaceCreated(surface.getHolder());
        ocrView.surfaceChanged(surface.getHolder(), 0, 1080, 1920);

        // a 640x480 frame of the waybill, its bar code along the frame's rows
        String text = "SF9876543210";
        shadowOf(cameraOf(ocrView)).invokePreviewCallback(
                Frames.nv21(Frames.upright(text, 640, 480, 120, 180, 400, 120)));

        waitFor(screen.results);
        System.out.println("dealResult: " + screen.results);
        assertEquals(1, screen.results.size());
        assertTrue(screen.results.get(0), screen.results.get(0).matches("[1-9][0-9]*:" + text));

        // the host then fetches the job's fields and picture; the picture is saved and encrypted
        long jobId = Long.parseLong(screen.results.get(0).split(":")[0]);
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        final List<String> fetched = new ArrayList<>();
        OcrResult.getInstance(screen).getResult(jobId, new OcrResult.Callback() {
            @Override
            public void callbackBitmap(Bitmap bitmap) {
                fetched.add("picture " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            @Override
            public void callbackJson(String json, String encryptedImgPath) {
                fetched.add("fields " + json);
            }

            @Override
            public void pictureSaveComplete(OcrState state, String jpegPath, String encryptPath, String barcode) {
                fetched.add("saved " + state + " " + barcode + " " + new File(encryptPath).length());
            }
        });
        for (int i = 0; i < 200 && fetched.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("OcrResult: " + fetched);
        String all = String.join("|", fetched);
        assertTrue(all, all.matches("(?=.*picture 640x480)(?=.*fields [^|]*\"barcode\":\"" + text
                + "\")(?=.*saved SUCCESS " + text + " [1-9][0-9]*).*"));
    }
}
