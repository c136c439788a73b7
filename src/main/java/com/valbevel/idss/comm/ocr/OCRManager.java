/*
 * Keeps one OCRManager bound to the most recent activity passed to getInstance and runs ID card
 * recognition on that activity's UI thread; exit drops the shared instance.
 */
package com.valbevel.idss.comm.ocr;

import android.app.Activity;

import exocr.exocrengine.EXIDCardResult;
import exocr.exocrengine.EXOCREngine;

/**
 * 身份证OCR识别入口，识别结果回调给OCRResultInterface（失败或取消为null）
 */
public class OCRManager {
    private static OCRManager sInstance;
    private Activity mActivity;

    private OCRManager(Activity activity) {
        mActivity = activity;
    }

    public static synchronized OCRManager getInstance(Activity activity) {
        // A different activity replaces the instance, so earlier activities are no longer
        // referenced here.
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new OCRManager(activity);
        }
        return sInstance;
    }

    /**
     * 启动识别，结果在主线程回调
     */
    public void startOCR(final OCRResultInterface resultInterface) {
        final Activity activity = mActivity;
        if (activity == null || resultInterface == null) {
            return;
        }
        // runOnUiThread runs the task at once when called on the UI thread and queues it
        // otherwise. recoIDCard returns its result synchronously on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EXIDCardResult result = EXOCREngine.recoIDCard();
                resultInterface.ocrResult(result);
            }
        });
    }

    /**
     * 释放识别资源
     */
    public static synchronized void exit() {
        // Only clears the shared instance, so the next getInstance builds a new one.
        sInstance = null;
    }
}
