// Stand-in for the sensitive-word filter library (com.fz.lib.sensitiveword), which can't be had
// here: a working replacement written from the app's callers (service/SensitiveWordService).
package com.fz.lib.sensitiveword;

import java.util.Locale;

/**
 * Matches without regard to case: the service lowercases its words, and this lowercases the text.
 */
public class SimplePreFilter implements SensitiveWordFilter.PreFilter {

    @Override
    public String filter(String text) {
        return text.toLowerCase(Locale.ROOT);
    }
}
