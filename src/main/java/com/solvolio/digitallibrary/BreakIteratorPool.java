/*
 * Pools java.text BreakIterator instances per language so callers can reuse them instead of
 * building new ones. The get methods pop an idle iterator for the resolved language, or create a
 * new one for that Locale, and the recycle methods push an iterator back onto that language's
 * stack. Line and word iterators live in separate maps, and each map is locked on itself. Every
 * method first turns a null or empty language into the default locale's language, so get and
 * recycle must use the same language string for an iterator to be reused.
 */
package com.solvolio.digitallibrary;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.solvolio.utility.StackUtility;
import com.solvolio.utility.UsedByNative;

import java.text.BreakIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

@UsedByNative
public final class BreakIteratorPool {

    /**
     * Keys are resolved language strings and each stack holds idle line iterators; the map is a
     * plain HashMap, so every access happens inside a block synchronized on the map itself.
     */
    private static final Map<String, Stack<BreakIterator>> s_lineBreakerLanguageMap = Maps.newHashMap();
    private static final Map<String, Stack<BreakIterator>> s_wordBreakerLanguageMap = Maps.newHashMap();

    public static BreakIterator getLineBreakIterator(String strLanguage) {
        strLanguage = getLanguageOrDefault(strLanguage);

        synchronized (s_lineBreakerLanguageMap) {
            // A null result means no idle iterator was available, and a fresh one is created; a
            // popped iterator still holds the text it was last given, so the caller has to set new
            // text before using it.
            BreakIterator iterator = StackUtility.popOrNull(s_lineBreakerLanguageMap.get(strLanguage));
            if (iterator == null) {
                if (strLanguage == null) {
                    iterator = BreakIterator.getLineInstance();
                } else {
                    iterator = BreakIterator.getLineInstance(new Locale(strLanguage));
                }
            }
            return iterator;
        }
    }

    public static BreakIterator getWordBreakIterator(String strLanguage) {
        strLanguage = getLanguageOrDefault(strLanguage);

        synchronized (s_wordBreakerLanguageMap) {
            BreakIterator iterator = StackUtility.popOrNull(s_wordBreakerLanguageMap.get(strLanguage));
            if (iterator == null) {
                if (strLanguage == null) {
                    iterator = BreakIterator.getWordInstance();
                } else {
                    iterator = BreakIterator.getWordInstance(new Locale(strLanguage));
                }
            }
            return iterator;
        }
    }

    /**
     * The stack for a language is created on its first recycle, and there is no cap on how many
     * idle iterators a stack can hold.
     */
    public static void recycleWordIterator(String strLanguage, BreakIterator iterator) {
        strLanguage = getLanguageOrDefault(strLanguage);

        synchronized (s_wordBreakerLanguageMap) {
            Stack<BreakIterator> stack = s_wordBreakerLanguageMap.get(strLanguage);
            if (stack == null) {
                stack = StackUtility.newStack();
                s_wordBreakerLanguageMap.put(strLanguage, stack);
            }
            stack.push(iterator);
        }
    }

    public static void recycleLineIterator(String strLanguage, BreakIterator ldsBreakIterator) {
        strLanguage = getLanguageOrDefault(strLanguage);

        synchronized (s_lineBreakerLanguageMap) {
            Stack<BreakIterator> stack = s_lineBreakerLanguageMap.get(strLanguage);
            if (stack == null) {
                stack = StackUtility.newStack();
                s_lineBreakerLanguageMap.put(strLanguage, stack);
            }
            stack.push(ldsBreakIterator);
        }
    }

    /**
     * A null or empty language becomes the default locale's language, for example "en"; any other
     * string is returned as is, so "EN" and "en" key separate stacks.
     */
    private static String getLanguageOrDefault(String strLanguage) {
        if (Strings.isNullOrEmpty(strLanguage)) {
            strLanguage = Locale.getDefault().getLanguage();
        }
        return strLanguage;
    }
}
