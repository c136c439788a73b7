/*
 * Checked exception for server data that does not fit the expected format; CMqttDataHandler.decode
 * throws it, with message "32108", when the byte stream cannot be framed or decoded.
 */
package com.sf.network.tcp.error;

/**
 * 从服务器获得的数据与预期不一致。
 */

public class NUnexpectedDataError extends Exception {

  private static final long serialVersionUID = 6573316700214424086L;

  public NUnexpectedDataError(String msg) {
    super(msg);
  }

  public NUnexpectedDataError(Throwable throwable) {
    super(throwable);
  }

  public NUnexpectedDataError(String message, Throwable cause) {
    super(message, cause);
  }
}
