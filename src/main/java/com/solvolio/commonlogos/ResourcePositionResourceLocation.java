/*
 * Fixed location value pairing a resource id with a position inside that resource, both set once.
 */
package com.solvolio.commonlogos;

public final class ResourcePositionResourceLocation extends ResourceFeatureLocation {
  public final String resourceId;
  public final String position;

  public ResourcePositionResourceLocation(String resourceId, String position) {
    this.resourceId = resourceId;
    this.position = position;
  }
}
