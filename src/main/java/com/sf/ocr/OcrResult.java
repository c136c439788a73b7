/*
 * Fetches the output of a finished recognition job from the OcrEngine and delivers it on the main
 * thread through one shared Callback. The engine reports progress codes. Code 0 carries an image:
 * it is shown as a bitmap and, when raw pixels come with it, saved as JPEG and encrypted in a
 * background task that then broadcasts ACTION_ENCRYPT_COMPLETE within the app's package. Code 1
 * carries JSON, sent with the encrypted path built earlier for that job. The singleton keeps only
 * the latest callback, so a new getResult call also redirects bitmap and JSON deliveries that have
 * not yet run.
 */
package com.sf.ocr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.crypto.fileEncrypt.FileEncryptionManager;
import com.intsig.nativelib.ExpScanner;
import com.sf.enums.OcrState;
import com.sf.ocr.engine.OcrEngine;
import com.sf.utils.CommonUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.UUID;

public class OcrResult {
    /**
     * Action of the in-package broadcast sent after each save attempt; the four keys below name
     * its extras.
     */
    public static final String ACTION_ENCRYPT_COMPLETE = "com.sf.ocr.intent.action.ENCRYPT_COMPLETE";
    public static final String SRC_PHOTO_PATH = "src_photo_path";
    public static final String ENCRYPTED_PHOTO_PATH = "encrypted_photo_path";
    public static final String BARCODE = "barcode";
    public static final String SUCCESS = "success";

    private static OcrResult instance;

    private Context context;
    private Handler mainHandler;
    private OcrResult.Callback callback;
    /**
     * Working slot for the job being handled: onProgress copies the job's own path in and out
     * under the lock, so handleProgress can read and write it without mixing jobs.
     */
    private String outputPath;

    private OcrResult(Context context) {
        // Keeps the application context, so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the first call's context is used; later calls return the instance built then.
     */
    public static synchronized OcrResult getInstance(Context context) {
        if (instance == null) {
            synchronized (OcrResult.class) {
                if (instance == null) {
                    instance = new OcrResult(context);
                }
            }
        }
        return instance;
    }

    public void getResult(long jobId, OcrResult.Callback callback) {
        // Stored on the singleton rather than per job, so the latest caller receives every later
        // delivery.
        this.callback = callback;
        OcrEngine.getInstance().queryResult(jobId, new ExpScanner.CallBack() {
            // Encrypted image path built for this job only.
            private String jobOutputPath;

            @Override
            public void onProgress(int result, String[] info, byte[] imgData) {
                // Locking on the singleton serialises jobs that share outputPath, and each job's
                // path survives between its image callback and its JSON callback.
                synchronized (OcrResult.this) {
                    outputPath = jobOutputPath;
                    handleProgress(result, info, imgData);
                    jobOutputPath = outputPath;
                }
            }
        });
    }

    private void handleProgress(int result, String[] info, byte[] imgData) {
        // Negative codes and empty info end here without any callback.
        if (result < 0) {
            return;
        }
        if (info == null || info.length == 0) {
            return;
        }

        Runnable runnable = null;

        if (result == 0) {
            // info[0] names the image file, and every "tif" in it becomes "jpg", so /dir/sf123.tif
            // is read or written as /dir/sf123.jpg.
            String jpegPath = info[0].replace("tif", "jpg");
            Bitmap bitmap = null;

            if ((info.length == 2) && (imgData != null)) {
                // info[1] holds "width,height"; for example "1280,720" gives a 1280x720 ARGB
                // bitmap filled from imgData, which needs 1280*720*4 bytes.
                String[] wh = info[1].split(",");
                int width = Integer.valueOf(wh[0]);
                int height = Integer.valueOf(wh[1]);

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imgData));

                // Kept for this job; its later JSON callback reports this path, or null if none
                // was built.
                outputPath = buildOutputPath(jpegPath);

                // Saves at quality 60 off the main thread; the task reports through the callback
                // captured here, not the one current when it finishes.
                new SaveImageTask(context, imgData, width, height, jpegPath, 60,
                        outputPath, callback).execute(new Void[0]);

            } else {
                // Without raw pixels the JPEG must already be on disk; if decodeFile returns null,
                // no bitmap callback fires.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4; // width，hight设为原来的四分一
                bitmap = BitmapFactory.decodeFile(jpegPath, options);
            }

            final Bitmap image = bitmap;
            runnable = new Runnable() {

                @Override
                public void run() {
                    if ((image != null) && (callback != null)) {
                        callback.callbackBitmap(image);
                    }
                }
            };

        } else if (result == 1) {
            // The path is copied now, so the JSON goes out with the path built by this job's image
            // step, or null if that step had no pixels.
            final String json = info[0];
            final String path = outputPath;
            runnable = new Runnable() {

                @Override
                public void run() {
                    if ((json != null) && (callback != null)) {
                        callback.callbackJson(json, path);
                    }
                }
            };
        }

        if (runnable != null) {
            // Both kinds of delivery run on the main looper in the order they were posted.
            mainHandler.post(runnable);
        }
    }

    /**
     * For example, /dir/sf123.jpg gives /dir/sf_123_ followed by a random UUID and .jpg; the UUID
     * keeps repeated scans of one barcode apart.
     */
    private String buildOutputPath(String jpegPath) {
        String dirPath = jpegPath.substring(0,
                jpegPath.lastIndexOf(File.separator));

        String barcode = extractBarcode(jpegPath);
        return dirPath + File.separator
                + "sf" + "_" + barcode + "_" + UUID.randomUUID() + ".jpg";
    }

    /**
     * Takes the file name between the last separator and the last dot and removes every "sf" in
     * it, so sf123.jpg gives 123.
     */
    private static String extractBarcode(String jpegPath) {
        String name = jpegPath.substring(
                jpegPath.lastIndexOf(File.separator) + 1,
                jpegPath.lastIndexOf("."));

        return name.replace("sf", "");
    }

    /**
     * 释放资源，在不使用此类对象的时候最好调用此方法
     */
    public void removeCallback() {
        // Clears only the stored callback; save tasks already started keep their own reference.
        callback = null;
        try {
            System.gc();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * encryptAndSave runs on a background thread and onSaveFinished on the main thread; the raw
     * AsyncTask types carry the OcrState as an Object.
     */
    private static class SaveImageTask extends AsyncTask {

        private byte[] imgData;

        private int width;

        private int height;

        private int quality;

        private String jpegPath;

        private String encryptedPath;

        private Context context;

        private Callback callback;

        SaveImageTask(Context context, byte[] imgData, int width, int height,
                      String jpegPath, int quality, String encryptedPath,
                      Callback callback) {
            this.imgData = imgData;
            this.width = width;
            this.height = height;
            this.jpegPath = jpegPath;
            this.quality = quality;
            this.encryptedPath = encryptedPath;
            this.context = context;
            this.callback = callback;
        }

        protected OcrState encryptAndSave(Void... unused) {
            // Needs at least 4 MiB (4 * 1048576 bytes) of free storage before writing anything.
            if (CommonUtils.getAvailableStorageSize() < (4 * 1048576)) {
                return OcrState.NO_DISK_SPACE;
            }

            File jpegFile = new File(jpegPath);

            // ExpScanner writes the JPEG itself; a negative return or a missing file counts as a
            // failed save.
            int ret = ExpScanner.EncodeToJpeg(imgData,
                    width, height, jpegPath, quality);

            if ((ret < 0) || (!jpegFile.exists())) {
                return OcrState.SAVE_PICTURE_FAIL;
            }

            // Encrypts the JPEG into encryptedPath; a null return or a missing output file counts
            // as failed encryption.
            String retPath = FileEncryptionManager.getInstance()
                    .getFileEncryption()
                    .fileEncrypt(jpegPath, encryptedPath);

            File encryptedFile = new File(encryptedPath);

            if ((retPath == null) || (!encryptedFile.exists())) {
                return OcrState.ENCRYPTION_PICTURE_FAIL;
            }

            return OcrState.SUCCESS;
        }

        protected void onSaveFinished(OcrState result) {
            // The broadcast is sent for every outcome, with success true only for SUCCESS, and
            // before the callback runs.
            broadcastEncryptResult(context, jpegPath, encryptedPath, result == OcrState.SUCCESS);

            if (callback != null) {
                callback.pictureSaveComplete(result, jpegPath, encryptedPath,
                        extractBarcode(jpegPath));
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return encryptAndSave((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveFinished((OcrState) o);
        }
    }

    private static void broadcastEncryptResult(Context context,
                                               String srcPhotoPath, String encryptedPhotoPath, boolean success) {
        Intent intent = new Intent(ACTION_ENCRYPT_COMPLETE);
        intent.putExtra(SRC_PHOTO_PATH, srcPhotoPath);
        intent.putExtra(ENCRYPTED_PHOTO_PATH, encryptedPhotoPath);
        intent.putExtra(BARCODE, extractBarcode(srcPhotoPath));
        intent.putExtra(SUCCESS, success);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * callbackBitmap and callbackJson are posted to the main thread, and pictureSaveComplete runs
     * there too, from onPostExecute.
     */
    public interface Callback {

        public void callbackBitmap(Bitmap bitmap);

        public void callbackJson(String json, String encryptedImgPath);

        public void pictureSaveComplete(OcrState state, String jpegPath,
                                        String encryptPath, String barcode);
    }
}
