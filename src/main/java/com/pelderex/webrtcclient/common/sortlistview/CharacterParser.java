/*
 * Turns Chinese text into toneless lower-case pinyin with pinyin4j, so contact names can be sorted
 * and searched by sound. One shared instance holds a format that is set once in the constructor
 * and only read afterwards. toPinyin walks the text one character at a time and keeps any
 * character pinyin4j cannot spell.
 */
package com.pelderex.webrtcclient.common.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin, so that names sort and match by their sound.
 */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();

    /**
     * WITH_V writes ü as v, so a reading such as "lü" comes out as "lv".
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * The text with each Chinese character replaced by its pinyin in lower case, without tones
     * (the first reading of a character with several); other characters stay as they are.
     * Example: "张三abc" gives "zhangsanabc". Null gives "".
     */
    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder pinyin = new StringBuilder();
        // Each character is spelled on its own and joined with no spaces, so two characters give
        // one run of letters rather than two words.
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            // pinyin4j gives no readings for characters that are not Chinese, such as letters and
            // digits, so they are copied as they are.
            if (readings != null && readings.length > 0) {
                // Only the first reading is used, so a character with several readings is always
                // spelled the same way, whatever the name.
                pinyin.append(readings[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
