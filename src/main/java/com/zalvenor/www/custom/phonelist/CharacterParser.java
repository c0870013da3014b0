/*
 * A single shared instance maps a name to its ASCII letters in lower case and derives the section
 * letter from that result. convert, getPinyin and getSpelling are other names for toPinyin.
 * PinyinComparator uses the same spelling to order names within a section.
 */
package com.zalvenor.www.custom.phonelist;

/**
 * Spelling of names for sorting and searching. There is no pinyin table here, so a name's
 * spelling is its ASCII letters in lower case ("Li 小明" gives "li", "张三" gives ""), and its sort
 * letter is the first of them upper-cased, or "#" when it has none.
 */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String toPinyin(String text) {
        StringBuilder letters = new StringBuilder();
        if (text != null) {
            for (char c : text.toCharArray()) {
                // Only A-Z and a-z count; digits, spaces and every other script are dropped. So
                // "Li 3" gives "li", and null gives an empty string.
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    letters.append(Character.toLowerCase(c));
                }
            }
        }
        return letters.toString();
    }

    public String convert(String text) {
        return toPinyin(text);
    }

    public String getPinyin(String text) {
        return toPinyin(text);
    }

    public String getSpelling(String text) {
        return toPinyin(text);
    }

    public String getSortLetters(String text) {
        String pinyin = toPinyin(text);
        // "bob" gives "B"; an empty spelling gives "#", which SideBar lists last.
        return pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
    }
}
