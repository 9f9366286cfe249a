package com.welvonor.publicutils;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * pinyin in capitals without tones ("北京" gives BEI, JING); each run of other characters between
 * spaces becomes one LATIN token, or UNKNOWN when it holds non-Latin letters, with target equal to
 * source. The pinyin comes from ICU's Han-Latin transliteration.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private final Transliterator mHanToLatin;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        mHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /** Null or empty input gives an empty list. */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = Token.LATIN;
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isWhitespace(cp)) {
                runType = addRun(tokens, run, runType);
            } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                runType = addRun(tokens, run, runType);
                String source = new String(Character.toChars(cp));
                String pinyin = mHanToLatin.transliterate(source).trim();
                if (pinyin.length() == 0 || pinyin.equals(source)) {
                    tokens.add(new Token(Token.UNKNOWN, source, source));
                } else {
                    tokens.add(new Token(Token.PINYIN, source, pinyin.toUpperCase(Locale.US)));
                }
            } else {
                if (cp >= 0x80 && Character.isLetter(cp)) {
                    runType = Token.UNKNOWN;
                }
                run.appendCodePoint(cp);
            }
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    /** Adds the pending run as one token, if any, and starts a new LATIN run. */
    private static int addRun(ArrayList<Token> tokens, StringBuilder run, int runType) {
        if (run.length() > 0) {
            String text = run.toString();
            tokens.add(new Token(runType, text, text));
            run.setLength(0);
        }
        return Token.LATIN;
    }
}
