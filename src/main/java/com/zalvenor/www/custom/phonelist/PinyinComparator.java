/*
 * Orders two contacts in two steps: first by a section key built from sortLetters, then, only on a
 * tie, by the CharacterParser spelling of their names.
 */
package com.zalvenor.www.custom.phonelist;

import java.util.Comparator;

/**
 * Orders contacts by sort letter, with "#" (and empty or missing letters) after "Z"; within a
 * letter, by spelling of the name.
 */
public class PinyinComparator implements Comparator<ContactBean> {

    @Override
    public int compare(ContactBean a, ContactBean b) {
        String la = key(a.getSortLetters());
        String lb = key(b.getSortLetters());
        if (!la.equals(lb)) {
            return la.compareTo(lb);
        }
        CharacterParser parser = CharacterParser.getInstance();
        // A null name spells as an empty string, which comes first within its section.
        return parser.toPinyin(a.getName()).compareTo(parser.toPinyin(b.getName()));
    }

    private static String key(String letters) {
        // "~" sorts after "Z" and every other upper-case letter, so "#", blank and null letters
        // all fall into one last group.
        if (letters == null || letters.trim().isEmpty() || letters.startsWith("#")) {
            return "~";
        }
        return letters.toUpperCase();
    }
}
