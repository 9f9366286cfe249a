/*
 * Joins HanziToPinyin tokens into one lowercased string; no tokens gives an empty string.
 */
package com.welvonor.publicutils;

import java.util.ArrayList;

public class PinYin {
    public static String getPinYin(String hanzi) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(hanzi);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                // Type 2 tokens contribute their target text; all others keep their source text.
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

}
