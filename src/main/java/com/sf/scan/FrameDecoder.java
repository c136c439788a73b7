/*
 * Decodes camera preview frames off the calling thread and passes each result to the manager. Each
 * decodeAsync call queues a DecodeTask on a single-thread executor, so frames are decoded one at a
 * time in the order they were submitted. A task turns the YUV frame into a pooled buffer according
 * to the rotation, then runs ZXing and ZBar on it. The result, which may be null, goes to
 * manager.handleDecodeResult on the executor thread.
 */
package com.sf.scan;

import android.graphics.Rect;

import com.sf.AbstractManager;
import com.sf.utils.ByteArrayPool;
import com.sf.utils.CodeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 预览帧解码器
 */
public class FrameDecoder {
    private AbstractManager manager;
    private ExecutorService executor;
    /**
     * Copied into each task when it is submitted, so enabling exact mode affects only frames
     * queued after that.
     */
    private boolean exactMode;

    public FrameDecoder(AbstractManager manager) {
        this.manager = manager;
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 启用精确模式，ZXing与ZBar解码结果一致时才有效
     */
    void enableExactMode() {
        exactMode = true;
    }

    /**
     * 异步解码
     *
     * @param data     相机预览帧数据，YUV格式
     * @param width    相机预览帧宽度
     * @param height   相机预览帧高度
     * @param rotation 相机预览帧旋转角度
     * @param cropRect 需要从相机预览帧截图的区域
     */
    public void decodeAsync(byte[] data, int width, int height, int rotation, Rect cropRect) {
        // The frame array and cropRect are stored by reference. Neither is copied before the task
        // runs.
        executor.submit(new DecodeTask(data, width, height, rotation, cropRect, manager, exactMode));
    }

    public void shutdown() {
        if (executor != null) {
            // Tasks already queued still run after shutdown.
            executor.shutdown();
        }
        executor = null;
    }

    /**
     * 解码任务
     */
    private static class DecodeTask implements Runnable {
        /**
         * Static, so the pool is shared by the tasks of every FrameDecoder instance.
         */
        private static ByteArrayPool POOL = new ByteArrayPool(1024 * 1024 * 4);

        private byte[] data;
        private int width;
        private int height;
        private int rotation;
        private Rect cropRect;
        private AbstractManager manager;
        private boolean exactMode;

        public DecodeTask(byte[] data, int width, int height, int rotation, Rect cropRect, AbstractManager manager, boolean exactMode) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.cropRect = cropRect;
            this.manager = manager;
            this.exactMode = exactMode;
        }

        /**
         * Rotation 0 is turned 90 degrees, 90 is copied unchanged, 180 is turned 270 degrees (90,
         * then 180 in place) and 270 is turned 180 degrees. Any other value writes nothing into out.
         */
        private static void rotate(byte[] data, int width, int height, int rotation, byte[] out) {
            switch (rotation) {
                case 0:
                    CodeUtils.rotateYUV420Degree90Simple(data, out, width, height);
                    break;
                case 90:
                    // This needs out to hold at least data.length bytes. decode requests exactly
                    // that size from the pool.
                    System.arraycopy(data, 0, out, 0, data.length);
                    break;
                case 180:
                    CodeUtils.rotateYUV420Degree90Simple(data, out, width, height);
                    // The first step leaves a frame that is height wide, so the in-place second
                    // pass receives the dimensions swapped.
                    CodeUtils.rotateYUV420Degree180Simple(out, out, height, width);
                    break;
                case 270:
                    CodeUtils.rotateYUV420Degree180Simple(data, out, width, height);
                    break;
                default:
                    break;
            }
        }

        private String[] decode(byte[] data, int width, int height, int rotation, Rect cropRect) {
            // Returns null without touching the pool, and run still reports that null to the
            // manager.
            if(data == null || width <= 0 || height <= 0){
                return null;
            }

            String[] results = null;

            byte[] rotatedData = POOL.obtain(data.length);
            rotate(data, width, height, rotation, rotatedData);
            // A quarter turn swaps the frame's sides; the crop is in the turned frame's pixels.
            if (rotation == 0 || rotation == 180) {
                int turnedWidth = height;
                height = width;
                width = turnedWidth;
            }

            // In exact mode the frame counts only if ZXing finds a code and ZBar's first result
            // equals ZXing's first. Any other outcome gives null.
            if (exactMode) {
                results = CodeUtils.decodeByZxing(rotatedData, width, height, cropRect);
                if (results != null && results.length > 0) {
                    String[] zbarResults = CodeUtils.decodeByZBar(rotatedData, width, height, cropRect);
                    if (zbarResults == null || zbarResults.length <= 0 || !results[0].equals(zbarResults[0])) {
                        results = null;
                    }
                } else {
                    results = null;
                }
            } else {
                // Otherwise ZBar is tried only when ZXing returns null or an empty array.
                results = CodeUtils.decodeByZxing(rotatedData, width, height, cropRect);
                if (results == null || results.length == 0) {
                    results = CodeUtils.decodeByZBar(rotatedData, width, height, cropRect);
                }
            }

            // The buffer is returned to the pool before the results go out, and the results are
            // separate arrays.
            POOL.recycle(rotatedData);

            return results;
        }

        @Override
        public void run() {
            String[] results = decode(data, width, height, rotation, cropRect);
            // This runs on the decoder thread, not the UI thread.
            manager.handleDecodeResult(results);
        }
    }
}
