/*
 * Walks the element list once, keeping a stack of frames for the open start elements. Each frame
 * holds the element, a copy that has inherited from the enclosing frame, the output position where
 * it began, and link and hidden flags. Runs are appended with their spans at once; data spans are
 * set when their element closes, because only then is the covered range known. Block boundaries
 * only raise a pending-break flag, which the next appended text turns into a newline, and hidden
 * subtrees are walked but produce nothing.
 */
package com.solvolio.utility.android;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;

import com.solvolio.digitallibrary.FontManager;
import com.solvolio.richtext.RichTextData;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextFontVariant;
import com.solvolio.richtext.RichTextInterlinearLine;
import com.solvolio.richtext.RichTextList;
import com.solvolio.richtext.RichTextListItem;
import com.solvolio.richtext.RichTextListKind;
import com.solvolio.richtext.RichTextRun;
import com.solvolio.richtext.RichTextTab;
import com.solvolio.richtext.RichTextTableCell;
import com.solvolio.richtext.RichTextUtility;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Converts a list of rich text elements (start elements closed by end elements) to a Spanned: runs
 * become text with spans for their formatting (each run inherits the properties of the elements
 * it is in), blocks are separated by line breaks, list items get a bullet or number, table cells
 * are separated by tabs, and each data element gets the span that the settings make for it.
 */
final class RichTextToSpannedConverter {

    private final List<RichTextElement> m_richText;
    private final RichTextToSpannedSettings m_settings;
    private final SpannableStringBuilder m_builder = new SpannableStringBuilder();
    /**
     * The head of the deque is the innermost open element; push, peek and poll all work on the
     * head.
     */
    private final ArrayDeque<Frame> m_stack = new ArrayDeque<>();
    /**
     * Set at block starts and ends and consumed by appendText, so several boundaries in a row give
     * a single break.
     */
    private boolean m_pendingBreak;

    private static final class Frame {
        final RichTextElement element;
        final RichTextElement effective;
        final int start;
        final boolean isInsideLink;
        final boolean isHidden;
        /**
         * Counts the start elements directly inside this one, which numbers list items and finds
         * the first table cell; runs and tabs are not counted.
         */
        int childCount;

        Frame(RichTextElement element, RichTextElement effective, int start, boolean isInsideLink, boolean isHidden) {
            this.element = element;
            this.effective = effective;
            this.start = start;
            this.isInsideLink = isInsideLink;
            this.isHidden = isHidden;
        }
    }

    RichTextToSpannedConverter(List<RichTextElement> richText, RichTextToSpannedSettings settings) {
        m_richText = richText;
        m_settings = settings;
    }

    Spanned convert() {
        // An end element closes the innermost open frame whatever its type; an extra end with
        // nothing open is ignored.
        for (RichTextElement element : m_richText) {
            if (element.isEnd())
                end();
            else if (element.isStart())
                start(element);
            else
                add(element);
        }

        // Close whatever the input left open.
        while (!m_stack.isEmpty())
            end();

        return m_builder;
    }

    private void start(RichTextElement element) {
        Frame parent = m_stack.peek();
        RichTextElement effective = inherit(element, parent);
        // True if any enclosing element is a link data element; the element itself does not count,
        // so the flag tells a data element whether it is nested in a link.
        boolean isInsideLink = parent != null && (parent.isInsideLink
                || (parent.element instanceof RichTextData && RichTextUtility.isLink((RichTextData) parent.element)));
        // Hiding passes down the whole subtree and is checked on the effective element, so it
        // includes any visibility the element inherited.
        boolean isHidden = (parent != null && parent.isHidden)
                || (effective instanceof RichTextInterlinearLine && Boolean.FALSE.equals(((RichTextInterlinearLine) effective).isVisible));

        // Counted before the checks below, so the first child sees a count of 1.
        if (parent != null)
            parent.childCount++;

        if (!isHidden) {
            if (element instanceof RichTextTableCell) {
                // A tab goes before a cell unless the cell is its parent's first started child, so
                // three cells read as a, tab, b, tab, c.
                if (parent != null && parent.childCount > 1)
                    appendText("\t");
            } else if (!element.isInline()) {
                // A block only asks for a break; the marker below goes through appendText, so the
                // break lands before the marker.
                m_pendingBreak = true;
                if (element instanceof RichTextListItem && parent != null && parent.element instanceof RichTextList) {
                    RichTextListKind kind = ((RichTextList) parent.effective).listKind;
                    // The number is the parent's count of started children, so the third item of a
                    // decimal list gets "3. " and any other list kind gets a bullet.
                    appendText(kind == RichTextListKind.Decimal ? parent.childCount + ". " : "\u2022 ");
                }
            }
        }

        // The start position is taken after any tab or marker, so a data span never covers them.
        m_stack.push(new Frame(element, effective, m_builder.length(), isInsideLink, isHidden));
    }

    private void end() {
        Frame frame = m_stack.poll();
        // Nothing was output inside a hidden frame, so it needs no span and no break.
        if (frame == null || frame.isHidden)
            return;

        if (frame.element instanceof RichTextData) {
            int end = m_builder.length();
            // Data that covered no text gets no span.
            if (end > frame.start) {
                RichTextData data = (RichTextData) frame.element;
                // The original element is passed, not the inherited copy.
                Pair<RichTextData, Boolean> input = Pair.create(data, frame.isInsideLink);
                RichTextToSpannedDataSpan span = m_settings.richTextToSpannedDataConverter != null
                        ? m_settings.richTextToSpannedDataConverter.apply(input)
                        : RichTextToSpannedSettings.createDefaultDataSpan(data, frame.isInsideLink);
                if (span != null)
                    m_builder.setSpan(span, frame.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (!frame.element.isInline() && !(frame.element instanceof RichTextTableCell)) {
            // Ending a block also asks for a break, so text after it starts a new line; table
            // cells are left out so that a row stays on one line.
            m_pendingBreak = true;
        }
    }

    private void add(RichTextElement element) {
        Frame parent = m_stack.peek();
        if (parent != null && parent.isHidden)
            return;

        if (element instanceof RichTextTab) {
            appendText("\t");
        } else if (element instanceof RichTextRun) {
            RichTextRun run = (RichTextRun) inherit(element, parent);
            if (run.text == null || run.text.isEmpty())
                return;
            // Appending nothing first flushes a pending break, so the run's span starts after the
            // newline.
            appendText("");
            int start = m_builder.length();
            m_builder.append(run.text);
            applyRunSpans(run, start, m_builder.length());
        }
    }

    private static RichTextElement inherit(RichTextElement element, Frame parent) {
        // The clone keeps inheritFrom from changing the caller's elements; since the parent's copy
        // already inherited from its own parent, properties flow down every level.
        RichTextElement effective = element.clone();
        if (parent != null)
            effective.inheritFrom(parent.effective);
        return effective;
    }

    /**
     * Appends text, first putting in the line break that a block boundary left pending (none at the
     * start of the text).
     */
    private void appendText(String text) {
        if (m_pendingBreak) {
            if (m_builder.length() != 0)
                m_builder.append(m_settings.singleSpaced ? "\n" : "\n\n");
            m_pendingBreak = false;
        }
        m_builder.append(text);
    }

    private void applyRunSpans(RichTextRun run, int start, int end) {
        boolean bold = Boolean.TRUE.equals(run.fontBold);
        boolean italic = Boolean.TRUE.equals(run.fontItalic);
        // Null flags count as false; bold and italic together give Typeface.BOLD |
        // Typeface.ITALIC, which is BOLD_ITALIC.
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);

        // The typeface goes first so that the style span applies bold and italic to it.
        String fontFamily = run.fontFamily != null ? run.fontFamily : m_settings.defaultFontFamily;
        if (fontFamily != null)
            setSpan(new CustomTypefaceSpan(FontManager.createFont(fontFamily, style)), start, end);
        if (style != Typeface.NORMAL)
            setSpan(new StyleSpan(style), start, end);

        // A size span is added only when sizes are used, the run names a size and it differs from
        // the default; a 15-point run with a default of 10 gets 1.5.
        if (!m_settings.ignoreFontSize && run.fontSize != null && m_settings.defaultFontSize > 0
                && !run.fontSize.equals(m_settings.defaultFontSize))
            setSpan(new RelativeSizeSpan((float) (run.fontSize / m_settings.defaultFontSize)), start, end);

        if (run.fontVariant == RichTextFontVariant.Superscript) {
            setSpan(new SuperscriptSpan(), start, end);
            // Size spans multiply, so a superscript in that 15-point run draws at 1.5 × 0.75 =
            // 1.125 of the view's size.
            setSpan(new RelativeSizeSpan(0.75f), start, end);
        } else if (run.fontVariant == RichTextFontVariant.Subscript) {
            setSpan(new SubscriptSpan(), start, end);
            setSpan(new RelativeSizeSpan(0.75f), start, end);
        }

        if (run.fontColor != null)
            setSpan(new ForegroundColorSpan(run.fontColor), start, end);
        if (run.backgroundColor != null)
            setSpan(new BackgroundColorSpan(run.backgroundColor), start, end);
        if (Boolean.TRUE.equals(run.hasUnderline))
            setSpan(new UnderlineSpan(), start, end);
        if (Boolean.TRUE.equals(run.hasStrikethrough))
            setSpan(new StrikethroughSpan(), start, end);
    }

    private void setSpan(Object span, int start, int end) {
        // Exclusive at both ends, so text inserted later at a span's edge does not take on the
        // span.
        m_builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
