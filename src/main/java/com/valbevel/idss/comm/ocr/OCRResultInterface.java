package com.valbevel.idss.comm.ocr;

import exocr.exocrengine.EXIDCardResult;

/**
 * 身份证OCR识别结果回调，识别失败或取消时为null
 */
public interface OCRResultInterface {
    void ocrResult(EXIDCardResult result);
}
