/*
 * Contract returning PrioritizedResource entries for a given datatype string.
 */
package lansavio.digitallibrarynative;

public interface IKeyLinkManager {
    PrioritizedResource[] prioritizedResourcesForDatatype(String datatype);
}
