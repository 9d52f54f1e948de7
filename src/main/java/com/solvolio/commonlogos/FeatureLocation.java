package com.solvolio.commonlogos;

/**
 * Base type of the places a feature (a resource panel, a guide...) can be navigated to; the
 * subclasses carry the data of each kind of location.
 */
public abstract class FeatureLocation
{}
