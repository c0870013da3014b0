// Stand-in for Baidu OCR's sdk.model.IDCardResult (Baidu OCR is not served by any registry). Fields
// that could not be read are empty words.
package com.baidu.ocr.sdk.model;

/**
 * Built whole from six strings and holding only these six fields; the SDK's result also carries
 * the card side, dates and issuing authority.
 */
public class IDCardResult {
    private final WordSimple name;
    private final WordSimple idNumber;
    private final WordSimple address;
    private final WordSimple birthday;
    private final WordSimple ethnic;
    private final WordSimple gender;

    public IDCardResult(String name, String idNumber, String address, String birthday, String ethnic, String gender) {
        this.name = new WordSimple(name);
        this.idNumber = new WordSimple(idNumber);
        this.address = new WordSimple(address);
        this.birthday = new WordSimple(birthday);
        this.ethnic = new WordSimple(ethnic);
        this.gender = new WordSimple(gender);
    }

    public WordSimple getName() {
        return name;
    }

    public WordSimple getIdNumber() {
        return idNumber;
    }

    public WordSimple getAddress() {
        return address;
    }

    public WordSimple getBirthday() {
        return birthday;
    }

    public WordSimple getEthnic() {
        return ethnic;
    }

    public WordSimple getGender() {
        return gender;
    }

    @Override
    public String toString() {
        return "IDCardResult{name=" + name + ", idNumber=" + idNumber + ", address=" + address + ", birthday="
                + birthday + ", ethnic=" + ethnic + ", gender=" + gender + "}";
    }
}
