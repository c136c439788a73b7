/*
 * Stand-in for the Intsig express-waybill OCR engine (com.intsig.nativelib.ExpScanner, a closed
 * native library). It is not an OCR engine: it finds the waybill's bar code in the NV21 frame it
 * is handed (with ZXing), opens a job for it and reports that job's picture (the frame's grey
 * pixels) and fields. The engine's licence (the app key) cannot be checked here, so InitEngine
 * refuses every key, as a licence server that cannot be reached would: the engine stays closed.
 */
package com.intsig.nativelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ExpScanner {

    public interface CallBack {
        void onProgress(int result, String[] info, byte[] img);
    }

    private static boolean initialized;
    private static String typeName;
    private static final int[] barPos = new int[4];
    private static long lastJobId;
    private static final Map<Long, Job> jobs = new HashMap<>();

    private static class Job {
        String barcode;
        byte[] rgba;
        int width;
        int height;
    }

    /**
     * Checks the licence: no key can be verified here, so it returns -1 and the engine stays closed.
     */
    public static synchronized int InitEngine(Context context, String appName, String[] typeMap,
                                              String appKey, byte[] model) {
        typeName = (typeMap != null && typeMap.length > 1) ? typeMap[1] : appName;
        return initialized ? 0 : -1;
    }

    /**
     * Stores the bar box (left, top, width, height), kept inside the image.
     */
    public static synchronized void SetBarPos(int imageWidth, int imageHeight, int left, int top,
                                              int width, int height) {
        int l = Math.max(0, Math.min(left, imageWidth));
        int t = Math.max(0, Math.min(top, imageHeight));
        barPos[0] = l;
        barPos[1] = t;
        barPos[2] = Math.max(0, Math.min(width, imageWidth - l));
        barPos[3] = Math.max(0, Math.min(height, imageHeight - t));
    }

    public static synchronized void GetBarPos(int imageWidth, int imageHeight, int[] out) {
        System.arraycopy(barPos, 0, out, 0, 4);
    }

    /**
     * Looks for the waybill's bar code in an NV21 frame (the search tries both orientations, so
     * rotation is only recorded). On success fills quad with the code's corners in frame pixels
     * and returns the new job id (greater than 0); otherwise returns -1 (-2 before InitEngine).
     */
    public static long ScanFrame(byte[] yuv, int width, int height, int rotation, int[] quad) {
        synchronized (ExpScanner.class) {
            if (!initialized) {
                return -2;
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false))), hints);
        } catch (NotFoundException e) {
            return -1;
        }
        int minX = width, minY = height, maxX = 0, maxY = 0;
        for (ResultPoint p : result.getResultPoints()) {
            minX = Math.min(minX, (int) p.getX());
            minY = Math.min(minY, (int) p.getY());
            maxX = Math.max(maxX, (int) p.getX());
            maxY = Math.max(maxY, (int) p.getY());
        }
        int[] corners = {minX, minY, maxX, minY, maxX, maxY, minX, maxY};
        System.arraycopy(corners, 0, quad, 0, 8);

        Job job = new Job();
        job.barcode = result.getText();
        job.width = width;
        job.height = height;
        job.rgba = new byte[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            byte y = yuv[i];
            job.rgba[i * 4] = y;
            job.rgba[i * 4 + 1] = y;
            job.rgba[i * 4 + 2] = y;
            job.rgba[i * 4 + 3] = (byte) 0xff;
        }
        synchronized (ExpScanner.class) {
            long jobId = ++lastJobId;
            jobs.put(jobId, job);
            return jobId;
        }
    }

    public static synchronized String GetBarcode(long jobId) {
        Job job = jobs.get(jobId);
        return job != null ? job.barcode : null;
    }

    /**
     * Reports a job: code 0 with the picture's path, "width,height" and its pixels, then code 1
     * with the fields as JSON. An unknown job gets code -1.
     */
    public static void QueryResult(long jobId, CallBack callBack) {
        Job job;
        String type;
        synchronized (ExpScanner.class) {
            job = jobs.get(jobId);
            type = typeName;
        }
        if (job == null) {
            callBack.onProgress(-1, null, null);
            return;
        }
        File dir = new File(new File(Environment.getExternalStorageDirectory(), "express"), type);
        String path = new File(dir, "sf" + job.barcode + ".tif").getAbsolutePath();
        callBack.onProgress(0, new String[]{path, job.width + "," + job.height}, job.rgba);
        JSONObject json = new JSONObject();
        try {
            json.put("jobId", jobId);
            json.put("barcode", job.barcode);
            json.put("type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callBack.onProgress(1, new String[]{json.toString()}, null);
    }

    /**
     * Writes RGBA pixels as a JPEG file. Returns 0, or -1 on failure.
     */
    public static int EncodeToJpeg(byte[] rgba, int width, int height, String path, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
