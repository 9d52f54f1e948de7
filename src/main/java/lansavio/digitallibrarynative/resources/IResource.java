package lansavio.digitallibrarynative.resources;

import java.util.Collection;

/**
 * An open resource.
 */
public interface IResource {
    /**
     * One index per milestone data type of the resource.
     */
    Collection<IMilestoneIndex> getMilestoneIndexes();

    /**
     * The rich text of the range; empty when the range is not in the resource.
     */
    String richTextInRange(TextRange textRange);
}
