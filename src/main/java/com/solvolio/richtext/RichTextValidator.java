/*
 * Checks that a flat sequence of rich-text start, leaf and end elements, fed in one visit at a
 * time, nests correctly. Visiting a container pushes it on m_stack, and each end element pops it,
 * so the top of the stack is the parent that block and inline rules are checked against. Every
 * visit returns true. close must be called after the last element to catch unclosed starts.
 * Violations throw RuntimeException.
 */
package com.solvolio.richtext;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public final class RichTextValidator implements IRichTextVisitor {
    final Map<String, Boolean> m_dictMilestoneNames = new HashMap<String, Boolean>();
    /**
     * Holds the open container elements. The top is the parent each newly visited element is
     * checked against.
     */
    final Stack<RichTextElement> m_stack = new Stack<RichTextElement>();
    
    /**
     * First element seen at top level, while the stack is empty. Later top-level elements must
     * match its inline or block kind.
     */
    RichTextElement m_elemFirst;
    
    /**
     * Runs, like tabs, are leaves: they are checked but never pushed, so no end element is
     * expected for them.
     */
    @Override
    public boolean visit(RichTextRun run) {
        verifyInline(run);
        return true;
    }

    @Override
    public boolean visit(RichTextSection section) {
        verifyBlock(section);
        m_stack.push(section);
        return true;
    }

    @Override
    public boolean visit(RichTextParagraph para) {
        verifyBlock(para);
        // Only a starting paragraph opens a scope. A paragraph that is not a start is checked as a
        // block and then left off the stack.
        if (para.isStart()) {
            m_stack.push(para);
        }
        return true;
    }

    @Override
    public boolean visit(RichTextSpan span) {
        verifyInline(span);
        m_stack.push(span);
        return true;
    }

    @Override
    public boolean visit(RichTextField field) {
        verifyInline(field);
        m_stack.push(field);
        return true;
    }
    
    @Override
    public boolean visit(RichTextData data) {
        verifyInline(data);
        m_stack.push(data);
        return true;
    }

    @Override
    public boolean visit(RichTextInlineObject inline) {
        verifyInline(inline);
        m_stack.push(inline);
        return true;
    }
    
    @Override
    public boolean visit(RichTextInterlinearRun run) {
        verifyInline(run);
        m_stack.push(run);
        return true;
    }

    @Override
    public boolean visit(RichTextInterlinearLine line) {
        // An interlinear line is checked only for its direct parent, not against the inline or
        // block rules.
        if (m_stack.isEmpty() || !(m_stack.peek() instanceof RichTextInterlinearRun)) {
            RichTextValidator.throwFormatException("RichTextInterlinearLine is not contained in a RichTextInterlinearRun.");
        }
        
        m_stack.push(line);
        return true;
    }
    
    @Override
    public boolean visit(RichTextEndElement end) {
        // An end pops whatever is on top without checking that it matches the kind of start being
        // closed.
        if (m_stack.isEmpty()) {
            RichTextValidator.throwFormatException("RichTextEnd is not associated with a start element.");
        }
        
        m_stack.pop();
        return true;
    }

    @Override
    public boolean visit(RichTextList list) {
        verifyBlock(list);
        m_stack.push(list);
        return true;
    }
    
    @Override
    public boolean visit(RichTextListItem listItem) {
        // A list item must sit directly inside a list. Like an interlinear line, it skips the
        // block check.
        if (m_stack.isEmpty() || !(m_stack.peek() instanceof RichTextList)) {
            RichTextValidator.throwFormatException("RichTextListItem is not contained in a RichTextList.");
        }
        
        m_stack.push(listItem);
        return true;
    }

    @Override
    public boolean visit(RichTextTab tab) {
        verifyInline(tab);
        return true;
    }
    
    @Override
    public boolean visit(RichTextTable table) {
        verifyBlock(table);
        m_stack.push(table);
        return true;
    }
    
    @Override
    public boolean visit(RichTextTableRow row) {
        verifyBlock(row);
        m_stack.push(row);
        return true;
    }

    @Override
    public boolean visit(RichTextTableCell cell) {
        verifyBlock(cell);
        m_stack.push(cell);
        return true;
    }
    
    /**
     * With a section and a paragraph still open, for example, the message reads "2
     * RichTextStart(s) do not have an associated end."
     */
    public void close() {
        if (!m_stack.isEmpty()) {
            RichTextValidator.throwFormatException(String.format("%s RichTextStart(s) do not have an associated end.", m_stack.size()));
        }
    }
    
    private void verifyInline(RichTextElement elem) {
        if (!m_stack.isEmpty()) {
            RichTextElement elemParent = m_stack.peek();
            // Inside a container, an inline may sit only in another inline or in a paragraph.
            if (!elemParent.isInline() && !(elemParent instanceof RichTextParagraph)) {
                RichTextValidator.throwFormatException(String.format("%s is an invalid parent for an inline.", elemParent));
            }
        } else {
            // At top level the first element fixes the kind. For example, after a section is
            // opened and closed, a top-level run fails because the recorded first element is not
            // inline.
            if (m_elemFirst == null) {
                m_elemFirst = elem;
            } else if (!m_elemFirst.isInline()) {
                RichTextValidator.throwFormatException("Inline element expected but was not marked as inline.");
            }
        }
    }

    private void verifyBlock(RichTextElement elem) {
        if (!m_stack.isEmpty()) {
            RichTextElement elemParent = m_stack.peek();
            // Blocks cannot sit inside inlines or paragraphs, which mirrors the inline rule.
            if (elemParent.isInline() || elemParent instanceof RichTextParagraph) {
                RichTextValidator.throwFormatException(String.format("%s is an invalid parent for a block.", elemParent));
            }
        } else {
            if (m_elemFirst == null) {
                m_elemFirst = elem;
            } else if (m_elemFirst.isInline()) {
                RichTextValidator.throwFormatException("Block element expected but was not marked as block.");
            }
        }
    }

    /**
     * Every validation failure surfaces as an unchecked RuntimeException.
     */
    private static void throwFormatException(String strMessage) {
        throw new RuntimeException(strMessage);
    }
    
}
