package lansavio.digitallibrarynative.resources;

/**
 * Where a resource's milestones of one data type (verses, dates...) are.
 */
public interface IMilestoneIndex {
    /**
     * The data type of the milestones, e.g. "bible" or "ymd".
     */
    String getDatatype();

    /**
     * The text of the milestone for the reference (saved form, e.g. "ymd.2024.3.17"); (0, 0) when
     * the resource has none.
     */
    TextRange textRangeForDatatypeReference(String datatypeReference);
}
