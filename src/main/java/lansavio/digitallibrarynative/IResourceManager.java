/*
 * Contract that opens a resource by its id as an IResource.
 */
package lansavio.digitallibrarynative;

import lansavio.digitallibrarynative.resources.IResource;

public interface IResourceManager {
    IResource open(String resourceId);
}
