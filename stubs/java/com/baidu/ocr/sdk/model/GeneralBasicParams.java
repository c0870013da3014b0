// Stand-in for Baidu OCR's sdk.model.GeneralBasicParams (Baidu OCR is not served by any registry).
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {
    private File imageFile;

    /**
     * Ignored here; Baidu's adds the detect-direction option to the request.
     */
    public void setDetectDirection(boolean detectDirection) {
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
