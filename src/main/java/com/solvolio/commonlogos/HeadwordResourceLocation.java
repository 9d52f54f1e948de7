/*
 * Pairs a resource ID with a headword as one kind of FeatureLocation, holding both as immutable
 * public fields.
 */
package com.solvolio.commonlogos;

public final class HeadwordResourceLocation extends FeatureLocation {
    public final String resourceId;
    public final String headword;
    
    public HeadwordResourceLocation(String resourceId, String headword) {
        super();
        this.resourceId = resourceId;
        this.headword = headword;
    }
}
