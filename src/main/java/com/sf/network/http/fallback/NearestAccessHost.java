/*
 * Asks a server for the nearest access host for given coordinates and reports the outcome through
 * a NearestAccessListener. getNearAccessHost sends a JSON POST, built by saveInetSocketAddress, to
 * FallbackManager's current base URI plus the configured path. The response is turned into an
 * onSuccess call with the host or an onFail call with a message and code. FallbackManager adds the
 * reported host to its probe candidates and prefers it as base URI when reachable.
 */
package com.sf.network.http.fallback;

import android.content.Context;
import android.util.Log;

import com.sf.network.http.HttpRequestListener;
import com.sf.network.http.HttpRequestTask;
import com.sf.network.http.HttpTaskManager;
import com.sf.network.http.engine.AbstractHttpTaskEngine;
import com.sf.network.http.engine.HttpNet;

import java.util.HashMap;

import org.json.JSONObject;

public class NearestAccessHost {
    private static final String TAG = "NearestAccessHost";
    private static final boolean IS_DEBUG = AbstractHttpTaskEngine.IS_DEBUG;
    /**
     * This path is appended to whatever base URI FallbackManager holds when the request is built.
     */
    private String url;
    private Context context;

    public NearestAccessHost(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Returns as soon as the request is started; the listener is called later from the HTTP
     * callbacks, and a null listener is allowed.
     */
    public void getNearAccessHost(double longitude, double latitude, final NearestAccessListener listener) {
        saveInetSocketAddress(context, longitude, latitude, new HttpRequestListener() {
            @Override
            public boolean onSuccess(int taskId, String result) {
                if (IS_DEBUG) {
                    Log.e(TAG, "getNearAccessHost success, taskId:" + taskId + " , result:" + result);
                }
                // Expects {"success":true,"obj":{"http_host":"..."}}; a blank http_host is
                // reported as onFail with code 0.
                if (!isEmpty(result)) {
                    JSONObject jsonObject;
                    boolean success = false;
                    try {
                        jsonObject = new JSONObject(result);
                        success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONObject jsonObj = jsonObject.getJSONObject("obj");
                            String httpHost = jsonObj.getString("http_host");
                            if (!isEmpty(httpHost)) {
                                if (listener != null) {
                                    listener.onSuccess(httpHost);
                                }
                            } else if (listener != null) {
                                listener.onFail("empty http_host", 0);
                            }
                        } else {
                            // When success is false, both errorMsg and errorCode must be present
                            // and errorCode must be a decimal integer string. A missing field or a
                            // non-numeric code throws and is reported by the catch with code 0.
                            String errorMsg = jsonObject.getString("errorMsg");//如不可用
                            String errorCode = jsonObject.getString("errorCode");
                            if (listener != null) {
                                listener.onFail(errorMsg, Integer.parseInt(errorCode));
                            }
                        }
                    } catch (Exception e) {
                        // Logged even without debug; parse errors and missing fields all end here
                        // as onFail with the exception message and code 0.
                        Log.e(TAG, "turn jsonObject failed: " + e.getMessage());
                        if (listener != null) {
                            listener.onFail(e.getMessage(), 0);
                        }
                    }
                } else if (listener != null) {
                    listener.onFail("empty result", 0);
                }
                return false;
            }

            @Override
            public void onFailed(int taskId, int errorCode, String errorMsg) {
                if (IS_DEBUG) {
                    Log.e(TAG, "getNearAccessHost failed, errorMsg:" + errorMsg + " , errorCode:" + errorCode);
                }
                if (listener != null) {
                    listener.onFail(errorMsg, errorCode);
                }
            }
        });
    }

    /**
     * Whitespace-only text counts as empty.
     */
    private static boolean isEmpty(String s) {
        if (s == null || s.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Builds and starts the lookup request; the response goes only to the given listener.
     */
    private void saveInetSocketAddress(Context context, double longitude, double latitude, HttpRequestListener listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("content-type", "application/json");
        // Coordinates are embedded as JSON strings. For example, longitude 114.0 and latitude 22.5
        // give {"lng":"114.0","lat":"22.5","apn":"tcp","tcp":"y"}, and with no location fix both
        // are "0.0".
        String content = "{\"lng\":\"" + longitude + "\"," + "\"lat\":\"" + latitude + "\"," + "\"apn\":\"tcp\",\"tcp\":\"y\"}";
        byte[] contentByte = content.getBytes();

        HttpRequestTask httpRequestTask = (new HttpRequestTask.Builder())
                .builderContext(context)
                .builderListener(listener)
                .builderHeaders(headers)
                .builderMethod(HttpNet.HttpMethod.METHOD_POST)
                .builderUrl(FallbackManager.getInstance().getBaseUri() + url)
                .buildIgnoreFallback(true)
                .builderContent(contentByte)
                .build();
        // The base URI was read while building the task, so a later switch does not redirect this
        // request.
        HttpTaskManager.getInstance().startHttpTask(httpRequestTask);
        if (IS_DEBUG) {
            Log.e(TAG, "saveInetSocketAddress , url:" + url + " , content:" + content);
        }

    }
}
