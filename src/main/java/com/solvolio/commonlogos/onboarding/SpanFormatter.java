/*
 * Walks the format text, replacing one specifier at a time inside a spannable builder so the spans
 * around each specifier keep their place. A Spanned value given to a lowercase %s is inserted
 * whole. Every other specifier is rendered alone by String.format with the given locale and
 * spliced in as plain text.
 */
package com.solvolio.commonlogos.onboarding;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String.format for styled text: the spans of the format string and of any Spanned argument given
 * to a %s specifier are kept in the result.
 */
public final class SpanFormatter
{
    /**
     * Group 1 is an explicit index such as "2$" and group 6 the conversion letter or %; flags,
     * width, precision and the date prefix are matched so the whole specifier gets replaced.
     */
    private static final Pattern FORMAT_SPECIFIER = Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");

    private SpanFormatter()
    {
    }

    public static SpannedString format(CharSequence format, Object... args)
    {
        return format(Locale.getDefault(), format, args);
    }

    public static SpannedString format(Locale locale, CharSequence format, Object... args)
    {
        SpannableStringBuilder out = new SpannableStringBuilder(format);
        int position = 0;
        int nextArgument = 0;

        while (position < out.length())
        {
            // A new matcher is made on every pass because replace changes the text the previous
            // one was scanning.
            Matcher matcher = FORMAT_SPECIFIER.matcher(out);
            if (!matcher.find(position))
                break;

            int start = matcher.start();
            int end = matcher.end();
            String argumentIndex = matcher.group(1);
            String conversion = matcher.group(6);

            CharSequence replacement;
            if ("%".equals(conversion))
            {
                replacement = "%";
            }
            else if ("n".equals(conversion))
            {
                replacement = "\n";
            }
            else
            {
                // An explicit index ("%2$s") is 1-based; otherwise arguments are used in order.
                int index = argumentIndex != null
                        ? Integer.parseInt(argumentIndex.substring(0, argumentIndex.length() - 1)) - 1
                        : nextArgument++;
                // Explicit indices do not advance the running count: for "%2$d of %d" with 3 and
                // 7, the first gives 7 and the second takes args[0], so the result is "7 of 3".
                Object argument = args[index];
                if ("s".equals(conversion) && argument instanceof Spanned)
                {
                    // The span goes in as is, so width or precision on that %s has no effect; an
                    // uppercase %S goes through String.format and loses its spans.
                    replacement = (Spanned) argument;
                }
                else
                {
                    // The specifier without its index is formatted alone, e.g. "%2$d" becomes "%d".
                    String specifier = "%" + out.subSequence(start + 1 + (argumentIndex == null ? 0 : argumentIndex.length()), end);
                    replacement = String.format(locale, specifier, argument);
                }
            }

            out.replace(start, end, replacement);
            // Scanning resumes after the inserted text, so a % inside an argument is never read as
            // a new specifier.
            position = start + replacement.length();
        }

        return new SpannedString(out);
    }
}
