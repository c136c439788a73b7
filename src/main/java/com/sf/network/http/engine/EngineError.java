/*
 * Failure kinds, each with a distinct negative code, so none collides with a positive HTTP status
 * reported in its place.
 */
package com.sf.network.http.engine;

/**
 * 引擎错误类型, code 为交给 HttpRequestListener.onFailed 的错误码(无HTTP响应码时)
 */
public enum EngineError {
    ERROR_CANCEL(-1),
    ERROR_CONNECT(-2),
    ERROR_UNKNOWN(-3),
    ERROR_MALFORMEDURL(-4),
    ERROR_SERVER(-5),
    ERROR_UNKNOWN_RESPONSE(-6),
    ERROR_DOWNLOAD(-7);

    public final int code;

    EngineError(int code) {
        this.code = code;
    }
}
