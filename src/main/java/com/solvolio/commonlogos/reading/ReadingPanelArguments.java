/*
 * Base for reading panel arguments, carrying default feature locations.
 */
package com.solvolio.commonlogos.reading;

import com.solvolio.commonlogos.FeatureLocation;

import java.util.List;

public abstract class ReadingPanelArguments
{
  public List<FeatureLocation> defaultLocations;
}
