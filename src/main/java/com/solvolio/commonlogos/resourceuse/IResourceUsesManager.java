/*
 * Declares the single operation that records a use of a resource.
 */
package com.solvolio.commonlogos.resourceuse;

public interface IResourceUsesManager {
   void saveResourceUse(String resourceId);
}
