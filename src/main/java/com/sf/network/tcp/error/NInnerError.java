/*
 * Checked exception for internal failures, with a message and an optional cause; it is not a
 * NetworkError.
 */
package com.sf.network.tcp.error;

/**
 * 内部错误
 */
public class NInnerError extends Exception {

  private static final long serialVersionUID = -5525382204316155629L;

  public NInnerError(String msg) {
    super(msg);
  }

  public NInnerError(String message, Throwable cause) {
    super(message, cause);
  }
}
