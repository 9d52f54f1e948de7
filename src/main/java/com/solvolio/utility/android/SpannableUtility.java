/*
 * Builds and installs styled or clickable spans on text views. Helpers either wrap a whole string
 * in a span, or find a substring and span its first occurrence. They then set the movement method,
 * because a TextView only sends touches to clickable spans when it has a link-aware movement
 * method.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

public final class SpannableUtility {

    /**
     * Gives the whole text one clickable span, plus an optional size, and switches the view to the
     * long-click-aware movement method so the span can react to long presses.
     */
    public static void setLongClickableSpan(final TextView textView, final String text, final Integer textSize, final ClickableSpan span) {
        final Spannable spannable = createClickableSpanSpannable(text, textSize, span);

        textView.setText(spannable);
        SpannableUtility.setSpansLongClickable(textView);
    }

    /**
     * Only the first occurrence of each phrase is linked. For text "Read terms and terms" and
     * phrase "terms", the span covers indices 5 to 10; a phrase that does not occur is skipped
     * without error.
     */
    public static void setClickableSpans(TextView view, Iterable<Pair<String, ClickableSpan>> spans) {
        String text = view.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (Pair<String, ClickableSpan> span : spans) {
            int start = text.indexOf(span.first);
            if (start != -1)
                builder.setSpan(span.second, start, start + span.first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(builder);
        // This replaces any movement method already on the view with the plain link method, so
        // long-click handling from setLongClickableSpan is lost.
        setSpansClickable(view);
    }

    public static Spannable createClickableSpanSpannable(String text, Integer textSize, final ClickableSpan span) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        // The click span covers every character. Exclusive-exclusive flags keep text inserted at
        // either edge outside the span.
        builder.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A null size leaves the view's own text size in effect; a non-null value is taken as an
        // absolute size in pixels.
        if (textSize != null) {
            builder.setSpan(new AbsoluteSizeSpan(textSize), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence boldInText(String origin, String subtext) {
        return formatSubtext(origin, subtext, new StyleSpan(Typeface.BOLD));
    }

    public static CharSequence highlightInText(String origin, String subtext, int highlight) {
        return formatSubtext(origin, subtext, new ForegroundColorSpan(highlight));
    }

    /**
     * Styles only the first match of the subtext. For origin "Hello world" and subtext "world",
     * the span runs from 5 to 11.
     */
    private static CharSequence formatSubtext(String origin, String subtext, CharacterStyle format) {
        int start = origin.indexOf(subtext);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(origin);
        builder.setSpan(format, start, start + subtext.length(), 0);
        return builder;
    }

    /**
     * The colour argument is looked up as a theme attribute in the themed context, not read as a
     * colour resource. When the theme does not define it, the paint's current colour is kept.
     */
    public static ClickableSpan createClickableSpanNoUnderline(final Context themedContext, final int hyperlinkColorResId, final Runnable onClickCallback) {
        return new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);

                int[] attrToLookup = {hyperlinkColorResId};
                TypedArray typedArray = themedContext.obtainStyledAttributes(attrToLookup);
                int linkColor = typedArray.getColor(0, textPaint.getColor());
                // The styled-attribute array must be recycled after reading, and this runs on
                // every draw.
                typedArray.recycle();
                textPaint.setColor(linkColor);
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                onClickCallback.run();
            }
        };
    }

    public static void setSpansClickable(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setSpansLongClickable(TextView view) {
        view.setMovementMethod(LongClickLinkMovementMethod.getInstance());
    }

    /**
     * The private constructor stops the static-only class from being instantiated.
     */
    private SpannableUtility() {
    }
}
