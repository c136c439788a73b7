/*
 * Download callbacks for success, error, cancellation, and progress as total and completed byte
 * counts.
 */
package com.sf.download.net;

/**
 * 下载回调，在下载线程上调用
 */
public interface NdListener {

    /**
     * @param o 下载完成的文件
     */
    void onSuccess(Object o);

    void onError(NdError ndError);

    void onCancel();

    void onProgressChange(long max, long complete);
}
