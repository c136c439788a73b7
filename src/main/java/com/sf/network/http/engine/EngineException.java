/*
 * Checked exception that carries an EngineError kind along with the message and optional cause, so
 * a catcher can map the failure to a code.
 */
package com.sf.network.http.engine;

/**
 * 引擎执行任务时的异常, 带错误类型
 */
public class EngineException extends Exception {

    public final EngineError engineError;

    public EngineException(EngineError engineError, String msg) {
        super(msg);
        this.engineError = engineError;
    }

    public EngineException(EngineError engineError, String msg, Throwable cause) {
        super(msg, cause);
        this.engineError = engineError;
    }
}
