package com.sf.scan;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import com.sf.AbstractManager;
import com.sf.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * FrameDecoder turns the 640x480 sensor frame upright for the display rotation and decodes the
 * crop, which is given in upright-frame pixels (as ScannerManager computes it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameDecoderTest {
    private static final int W = 640;
    private static final int H = 480;

    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private FrameDecoder decoder;

    @Before
    public void setUp() {
        AbstractManager<String[]> manager = new AbstractManager<String[]>(
                RuntimeEnvironment.getApplication(), new CameraManager(RuntimeEnvironment.getApplication())) {
            @Override
            public boolean checkResult(String[] result) {
                return result != null;
            }

            @Override
            public void completeDecodeResult(String[] result) {
            }

            @Override
            public void handlePreviewFrameData(byte[] data, int width, int height) {
            }

            @Override
            public void handleDecodeResult(String[] result) {
                results.add(result == null ? "none" : result);
            }
        };
        decoder = new FrameDecoder(manager);
    }

    @After
    public void tearDown() {
        decoder.shutdown();
    }

    /** Upright picture: bar code in its upper part; the sensor frame is that picture turned back. */
    private byte[] frameFor(int rotation, String text) {
        boolean portrait = rotation == 0 || rotation == 180;
        int uw = portrait ? H : W;
        int uh = portrait ? W : H;
        byte[] upright = Frames.upright(text, uw, uh, 40, 40, uw - 80, 100);
        // FrameDecoder turns clockwise by 90 for 0, none for 90, 270 for 180, 180 for 270
        int turn = rotation == 0 ? 90 : rotation == 180 ? 270 : rotation == 270 ? 180 : 0;
        return Frames.nv21(Frames.turnBack(upright, uw, uh, turn));
    }

    /** The decoded texts, "none" for a frame without a result, "timeout" if nothing came back. */
    private String decode(byte[] frame, int rotation, Rect crop) throws InterruptedException {
        decoder.decodeAsync(frame, W, H, rotation, crop);
        Object result = results.poll(10, TimeUnit.SECONDS);
        return result == null ? "timeout" : result instanceof String[] ? String.join(",", (String[]) result) : "none";
    }

    @Test
    public void decodesTheCropOfTheUprightFrameForEachRotation() throws Exception {
        StringBuilder expected = new StringBuilder();
        StringBuilder actual = new StringBuilder();
        for (int rotation : new int[]{0, 90, 180, 270}) {
            String text = "SF" + (1000000000L + rotation);
            boolean portrait = rotation == 0 || rotation == 180;
            Rect top = new Rect(0, 0, portrait ? H : W, 200);
            expected.append(rotation).append(':').append(text).append(' ');
            actual.append(rotation).append(':').append(decode(frameFor(rotation, text), rotation, top)).append(' ');
        }
        assertEquals(expected.toString(), actual.toString());
    }

    @Test
    public void looksOnlyInsideTheCrop() throws Exception {
        // lower part of the portrait frame: the bar code lies above it
        assertEquals("none", decode(frameFor(0, "SF2000000001"), 0, new Rect(0, 300, H, 600)));
    }
}
