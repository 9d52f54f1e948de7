/*
 * Registers a user visual filter named LexiconReformatting with the filter manager and creates a
 * LexiconReformattingVisualFilter for any resource. The filter is shown only for resources whose
 * display features include LEXICON_REFORMATTING. Its preference key is built from the filter's
 * name.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.util.Log;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.utility.android.ThreadUtility;

import java.util.EnumSet;

public class LexiconReformattingUserVisualFilter extends UserVisualFilter
{
	public LexiconReformattingUserVisualFilter(VisualFilterManager visualFilterManager)
	{
		super(visualFilterManager, "LexiconReformatting", false);
	}

	@Override
	public VisualFilter createVisualFilterForResource(String libraryCatalogId)
	{
		// A fresh filter is returned whatever the catalog id is.
		return new LexiconReformattingVisualFilter();
	}

	@Override
	protected String getPreferenceKey()
	{
		// For example, if getName returns "LexiconReformatting", the key is
		// "UserVisualFilters/LexiconReformatting".
		return "UserVisualFilters/" + getName();
	}
	
	@Override
	public boolean isVisibleForResource(String libraryCatalogId, EnumSet<ResourceDisplaySettings.DisplayFeature> enabledFeatures)
	{
		// With no features given, the resource is opened by catalog id to read its features, and a
		// warning is logged when this runs on the UI thread. Only a LogosResource supplies
		// features; any other result leaves enabledFeatures null, so the method returns false.
		if (enabledFeatures == null)
		{
			if (ThreadUtility.isUIThread())
				Log.w("LexiconReformattingUserVisualFilter", "No DisplayFeatures provided to LexiconReformattingUserVisualFilter.isVisibleForResource(). Will have to directly open resource to check this, which is unperformant for UI thread operations.");
			
			Resource resource = LogosServices.getOpenResourceHelper().openResource(libraryCatalogId);
			
			if (resource instanceof LogosResource)
				enabledFeatures = ((LogosResource)resource).getSupportedDisplayFeatures();
		}
		
		return (enabledFeatures != null) ? enabledFeatures.contains(ResourceDisplaySettings.DisplayFeature.LEXICON_REFORMATTING) : false;
	}
}
