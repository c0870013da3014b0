// Stand-in for Baidu OCR's sdk.model.WordSimple (Baidu OCR is not served by any registry): one piece of read text.
package com.baidu.ocr.sdk.model;

public class WordSimple {
    private final String words;

    public WordSimple(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }

    @Override
    public String toString() {
        return words;
    }
}
