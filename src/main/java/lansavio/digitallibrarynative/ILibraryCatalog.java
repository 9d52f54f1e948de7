/*
 * Contract listing resource ids by type and fetching one resource's Info for the requested fields.
 */
package lansavio.digitallibrarynative;

import lansavio.digitallibrarynative.resources.Field;
import lansavio.digitallibrarynative.resources.Info;

import java.util.Set;

public interface ILibraryCatalog {
    String[] resourcesByType(String type);

    Info infoForResource(String resourceId, Set<Field> fields);
}
