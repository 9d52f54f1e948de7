/*
 * Plain mutable pair of long offsets; callers test IndexedLength == 0 to detect no range, as
 * generateLectionaryCardModels does.
 */
package lansavio.digitallibrarynative.resources;

/**
 * A range of a resource's text, in indexed offsets; (0, 0) means no range.
 */
public class TextRange {
    public long IndexedOffset;
    public long IndexedLength;

    public TextRange(long indexedOffset, long indexedLength) {
        this.IndexedOffset = indexedOffset;
        this.IndexedLength = indexedLength;
    }
}
