/*
 * Network error for authorization failures. It can carry an Intent, and when one is present
 * getMessage returns a fixed credentials prompt instead of the parent's message.
 */
package com.sf.network.tcp.error;

import android.content.Intent;

import com.sf.network.tcp.response.CNetworkResponse;

/**
 * 权限错误异常类
 */
public class NAuthFailureError extends NetworkError {

    /**
     * An intent to be fired when input is needed to refresh the login token.
     */
    private Intent resolutionIntent;

    public NAuthFailureError() {
        super();
    }

    /**
     * Only this constructor stores an intent; the parent's no-argument constructor runs
     * implicitly, so no message, cause or response is set.
     */
    public NAuthFailureError(Intent intent) {
        resolutionIntent = intent;
    }

    public NAuthFailureError(CNetworkResponse response) {
        super(response);
    }

    public NAuthFailureError(String exceptionMessage, Exception reason) {
        super(exceptionMessage, reason);
    }

    public Intent getResolutionIntent() {
        return resolutionIntent;
    }

    @Override
    public String getMessage() {
        if (resolutionIntent != null) {
            return "User needs to (re)enter credentials.";
        }
        return super.getMessage();
    }

}
