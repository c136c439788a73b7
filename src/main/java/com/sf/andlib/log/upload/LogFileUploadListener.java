/*
 * Callbacks for request end with a completion flag, bad parameters, no network, and duplicate tag.
 */
package com.sf.andlib.log.upload;

public interface LogFileUploadListener {
    void onLogUploadRequestEnd(String msgTag, boolean allComplete);

    void onLogUploadInitFail();

    void onLogUploadNetworkUnable();

    void onLogUploadDuplicate(String msgTag);
}
