package com.syrora.jiatianxia.view.contactListView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens for pinyin sorting: each Chinese character becomes a PINYIN token whose
 * target is its pinyin (upper case, no tone, e.g. "张" -> "ZHANG"); runs of ASCII characters
 * become one LATIN token and runs of other characters one UNKNOWN token, both with target equal to
 * source. Whitespace only separates tokens. Pinyin comes from pinyin4j.
 */
public class ChineseToFirstCharUtil {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** LATIN, PINYIN or UNKNOWN. */
        public int type;
        /** The original text of this token. */
        public String source;
        /** The pinyin for a PINYIN token, else the same as source. */
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static class HanziToPinyin {

        private static HanziToPinyin sInstance;

        private final HanyuPinyinOutputFormat mFormat;

        private HanziToPinyin() {
            mFormat = new HanyuPinyinOutputFormat();
            mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        }

        public static synchronized HanziToPinyin getInstance() {
            if (sInstance == null) {
                sInstance = new HanziToPinyin();
            }
            return sInstance;
        }

        /** The pinyin of one character (first reading if it has several), or null if it has none. */
        public String toPinyin(char c) {
            if (c < 0x80) {
                return null;
            }
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
                if (readings != null && readings.length > 0 && readings[0] != null) {
                    return readings[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination.
            }
            return null;
        }

        public ArrayList<Token> get(String input) {
            ArrayList<Token> tokens = new ArrayList<Token>();
            if (input == null || input.length() == 0) {
                return tokens;
            }
            StringBuilder run = new StringBuilder();
            int runType = Token.LATIN;
            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);
                if (Character.isWhitespace(c)) {
                    addRun(tokens, run, runType);
                    continue;
                }
                String pinyin = toPinyin(c);
                if (pinyin != null) {
                    addRun(tokens, run, runType);
                    tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
                } else {
                    int type = c < 0x80 ? Token.LATIN : Token.UNKNOWN;
                    if (run.length() > 0 && type != runType) {
                        addRun(tokens, run, runType);
                    }
                    runType = type;
                    run.append(c);
                }
            }
            addRun(tokens, run, runType);
            return tokens;
        }

        private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
            if (run.length() > 0) {
                String text = run.toString();
                tokens.add(new Token(type, text, text));
                run.setLength(0);
            }
        }
    }
}
