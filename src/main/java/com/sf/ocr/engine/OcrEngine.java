package com.sf.ocr.engine;

import com.intsig.nativelib.ExpScanner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide access to the waybill OCR engine's result queries, which run one at a time on a
 * background thread.
 */
public class OcrEngine {
    private static OcrEngine instance;

    private ExecutorService executor;

    private OcrEngine() {
    }

    public static synchronized OcrEngine getInstance() {
        if (instance == null) {
            instance = new OcrEngine();
        }
        return instance;
    }

    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Queries already queued still run; the engine keeps its jobs for later queries.
     */
    public synchronized void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Asks the engine for a finished job's picture and fields; they arrive through callback on the
     * engine's thread.
     */
    public synchronized void queryResult(final long jobId, final ExpScanner.CallBack callback) {
        init();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ExpScanner.QueryResult(jobId, callback);
            }
        });
    }
}
