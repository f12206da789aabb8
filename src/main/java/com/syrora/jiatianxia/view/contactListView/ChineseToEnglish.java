package com.syrora.jiatianxia.view.contactListView;

import java.io.UnsupportedEncodingException;

/**
 * Letters for sorting Chinese names: pinyin initials of a string, and the GB2312 code of a
 * character.
 */
public class ChineseToEnglish {

    /**
     * The pinyin initial (lower case) of each Chinese character, other characters kept as they are:
     * "格力 KFR" gives "gl KFR".
     */
    public static String getFirstSpell(String chinese) {
        StringBuilder sb = new StringBuilder();
        if (chinese == null) {
            return "";
        }
        ChineseToFirstCharUtil.HanziToPinyin converter = ChineseToFirstCharUtil.HanziToPinyin.getInstance();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            String pinyin = converter.toPinyin(c);
            if (pinyin != null && pinyin.length() > 0) {
                sb.append(Character.toLowerCase(pinyin.charAt(0)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /**
     * The character's code: its ASCII value for a one-byte character, the GB2312 code minus 65536
     * (a negative number) for a Chinese character, 0 when it has no GB2312 encoding.
     */
    public static int getCnAscii(char cn) {
        if (cn < 0x80) {
            return cn;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(cn).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (bytes.length == 1) {
            // A character GB2312 cannot encode comes back as the one-byte replacement "?".
            return bytes[0] == '?' ? 0 : bytes[0];
        }
        if (bytes.length == 2) {
            int high = bytes[0] & 0xFF;
            int low = bytes[1] & 0xFF;
            return high * 256 + low - 65536;
        }
        return 0;
    }
}
