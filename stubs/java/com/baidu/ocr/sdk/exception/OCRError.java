// Stand-in for Baidu OCR's sdk.exception.OCRError (Baidu OCR is not served by any registry).
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    /**
     * Only a message is kept here; Baidu's OCRError also carries an error code and a log id.
     */
    public OCRError(String message) {
        super(message);
    }
}
