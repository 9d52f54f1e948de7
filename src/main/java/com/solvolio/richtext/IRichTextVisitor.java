package com.solvolio.richtext;

/**
 * Implement one of these and pass it to {@link RichTextElement#accept} to traverse a
 * List of these elements. Visitor methods should return ‘true’ if the traversal
 * should continue, ‘false’ if the traversal should not descend to the children of the element.
 */
public interface IRichTextVisitor {

    /**
     * Each overload handles one element type, so adding an element type means adding a method that
     * every visitor must implement.
     */
    boolean visit(RichTextData element);

    boolean visit(RichTextEndElement element);

    boolean visit(RichTextField element);

    boolean visit(RichTextInlineObject element);

    boolean visit(RichTextInterlinearLine element);

    boolean visit(RichTextInterlinearRun element);

    boolean visit(RichTextList element);

    boolean visit(RichTextListItem element);

    boolean visit(RichTextParagraph element);

    boolean visit(RichTextRun element);

    boolean visit(RichTextSection element);

    boolean visit(RichTextSpan element);

    boolean visit(RichTextTab element);

    boolean visit(RichTextTable element);

    boolean visit(RichTextTableCell element);

    boolean visit(RichTextTableRow element);

}
