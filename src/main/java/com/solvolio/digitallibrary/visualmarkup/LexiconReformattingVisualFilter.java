/*
 * Adds the LEXICON_REFORMATTING display feature to the target display before markup is generated,
 * and adds no markup of its own.
 */
package com.solvolio.digitallibrary.visualmarkup;

import com.solvolio.digitallibrary.ResourceDisplay;
import com.solvolio.digitallibrary.ResourceDisplaySettings;

import java.util.EnumSet;

public class LexiconReformattingVisualFilter extends VisualFilter
{
	@Override
	public void preGenerateMarkupForTarget(ResourceDisplay target)
	{
		// Adds to the current feature set and writes it back through the setter; adding a feature
		// that is already present leaves the set unchanged.
		EnumSet<ResourceDisplaySettings.DisplayFeature> enabledFeatures = target.getEnabledDisplayFeatures();
		enabledFeatures.add(ResourceDisplaySettings.DisplayFeature.LEXICON_REFORMATTING);
		target.setEnabledDisplayFeatures(enabledFeatures);
	}

	/**
	 * Generates no markup; the filter's whole effect is the display feature set in
	 * preGenerateMarkupForTarget.
	 */
	@Override
	public void generateMarkupForTarget(ResourceMarkupTarget target)
	{
	}
}
