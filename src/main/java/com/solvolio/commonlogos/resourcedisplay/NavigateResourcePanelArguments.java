/*
 * Carries what is needed to open a resource panel on a given Resource. That covers an optional
 * location, the requirement placed on that location, and optional header and footer options. Every
 * field is final and set once in the constructor. The requested resource id is read from the
 * resource itself.
 */
package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.digitallibrary.Resource;

/** This class is a message Java class, passed as one of the main arguments for 
 * creating a new panel. */
public class NavigateResourcePanelArguments extends ResourcePanelArguments
{
	public final ReadingPanelNavigationArguments panelNavigationArguments;
	public final Resource resource;
	public final FeatureLocation location;
	public final ResourceLocationRequirement locationRequirement;
	public final HeaderFooterOptions headerFooterOptions;
	
	public NavigateResourcePanelArguments(ReadingPanelNavigationArguments panelNavigationArguments,
			Resource resource, @Nullable FeatureLocation location,	ResourceLocationRequirement locationRequirement,
			@Nullable HeaderFooterOptions headerFooterOptions)						
	{
		// The resource must be non-null because getRequestedResourceId dereferences it. The other
		// arguments are stored without checks, and location and headerFooterOptions may be null.
		Preconditions.checkNotNull(resource);
		
		this.panelNavigationArguments = panelNavigationArguments;
		this.resource = resource;
		this.location = location;
		this.locationRequirement = locationRequirement;
		this.headerFooterOptions = headerFooterOptions;
	}

	@Override
	public String getRequestedResourceId()
	{
		return resource.getResourceId();
	}
}
