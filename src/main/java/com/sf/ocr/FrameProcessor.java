package com.sf.ocr;

import com.intsig.nativelib.ExpScanner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the waybill OCR engine on preview frames, one at a time on a background thread; draws the
 * detected waybill and hands a finished recognition (bar code and job id) to the manager.
 */
class FrameProcessor {
    private OcrManager manager;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    FrameProcessor(OcrManager manager) {
        this.manager = manager;
    }

    void process(final byte[] frame, final int width, final int height, final int rotation) {
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int[] quad = new int[8];
                long jobId = ExpScanner.ScanFrame(frame, width, height, rotation, quad);
                if (jobId > 0) {
                    manager.showResult(quad, true, width, height);
                    manager.handleDecodeResult(new SimpleOcrResult(ExpScanner.GetBarcode(jobId), jobId));
                } else {
                    manager.handleDecodeResult(null);
                }
            }
        });
    }

    void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
