// Stand-in for Baidu OCR's sdk.model.IDCardParams (Baidu OCR is not served by any registry).
package com.baidu.ocr.sdk.model;

import java.io.File;

public class IDCardParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }

    /**
     * The side, direction and quality settings are all ignored here, while Baidu's sends them with
     * the request.
     */
    public void setIdCardSide(String side) {
    }

    public void setDetectDirection(boolean detectDirection) {
    }

    public void setImageQuality(int quality) {
    }
}
