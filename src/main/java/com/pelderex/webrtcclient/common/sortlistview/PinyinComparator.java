/*
 * Sorts contacts for the lettered list: first by sort key, then by the pinyin of the name. Both
 * are compared upper-cased, and text that starts outside A–Z and 0–9 goes after the rest.
 */
package com.pelderex.webrtcclient.common.sortlistview;

import com.pelderex.webrtcclient.contact.model.Contact;

import java.util.Comparator;

/**
 * Orders contacts by sort key first, then by the pinyin of their names, letters before anything
 * else ("#").
 */
public class PinyinComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact a, Contact b) {
        // A null or empty key ranks as "", before every other key.
        int byKey = rank(a.getSortKey()).compareTo(rank(b.getSortKey()));
        if (byKey != 0) {
            return byKey;
        }
        CharacterParser parser = CharacterParser.getInstance();
        // A null name also becomes "" through toPinyin, so such contacts sort first among those
        // with the same key.
        return rank(parser.toPinyin(a.getName())).compareTo(rank(parser.toPinyin(b.getName())));
    }

    /** Upper-cased, with text that does not start with a letter moved after all letters. */
    private static String rank(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String upper = text.toUpperCase();
        char first = upper.charAt(0);
        return (first >= 'A' && first <= 'Z') || (first >= '0' && first <= '9') ? upper : "\uffff" + upper;
    }
}
