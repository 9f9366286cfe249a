// Stand-in for the sensitive-word filter library (com.fz.lib.sensitiveword), which can't be had
// here: a working replacement written from the app's callers (service/SensitiveWordService,
// chat/ChatActivity).
package com.fz.lib.sensitiveword;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the words of a list in a text. A pre-filter, when set, is applied to the words and to the
 * text alike before matching (e.g. to ignore case and separators).
 */
public class SensitiveWordFilter {
    private static final SensitiveWordFilter INSTANCE = new SensitiveWordFilter();

    private volatile Collection<String> words;
    private volatile PreFilter preFilter;
    /** The words as a tree of characters, rebuilt when the words or the pre-filter change. */
    private volatile Node root = new Node();

    public static SensitiveWordFilter getInstance() {
        return INSTANCE;
    }

    /** Replaces the word list. */
    public synchronized void initSensitiveWord(Collection<String> words) {
        this.words = words;
        rebuild();
    }

    public synchronized void setPreFilter(PreFilter preFilter) {
        this.preFilter = preFilter;
        rebuild();
    }

    /** Whether the text holds any word of the list. */
    public boolean checkSensitiveWord(String text) {
        if (text == null) {
            return false;
        }
        Node tree = root;
        PreFilter filter = preFilter;
        String s = filter == null ? text : filter.filter(text);
        for (int start = 0; start < s.length(); start++) {
            Node node = tree;
            for (int i = start; i < s.length(); i++) {
                node = node.next.get(s.charAt(i));
                if (node == null) {
                    break;
                }
                if (node.end) {
                    return true;
                }
            }
        }
        return false;
    }

    private void rebuild() {
        Node tree = new Node();
        if (words != null) {
            for (String word : words) {
                String w = word == null ? "" : preFilter == null ? word : preFilter.filter(word);
                if (w.isEmpty()) {
                    continue;
                }
                Node node = tree;
                for (int i = 0; i < w.length(); i++) {
                    Node child = node.next.get(w.charAt(i));
                    if (child == null) {
                        child = new Node();
                        node.next.put(w.charAt(i), child);
                    }
                    node = child;
                }
                node.end = true;
            }
        }
        root = tree;
    }

    private static class Node {
        final Map<Character, Node> next = new HashMap<>();
        boolean end;
    }

    /** Turns a text into the form that is matched. */
    public interface PreFilter {
        String filter(String text);
    }
}
