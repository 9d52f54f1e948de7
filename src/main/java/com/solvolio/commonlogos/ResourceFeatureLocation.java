/*
 * Abstract FeatureLocation subtype that adds no members of its own.
 */
package com.solvolio.commonlogos;

public abstract class ResourceFeatureLocation extends FeatureLocation
{}
