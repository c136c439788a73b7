/*
 * Holds the barcode and engine job id of one completed scan.
 */
package com.sf.ocr;

public class SimpleOcrResult {
  public String barCode;
  public long jobId;

  public SimpleOcrResult(String barCode, long jobId) {
    this.barCode = barCode;
    this.jobId = jobId;
  }
}
