/*
 * Helpers that translate between favorites-style parameter dictionaries, Logos resource URIs and
 * resource panel navigation arguments. createUriFromLogos4FavoritesItemDictionary reads a
 * dictionary and picks one URI form, and createLogos4AppCommand builds such a dictionary from an
 * id, position and reference. createNavigateResourcePanelArgumentsForRequest turns a
 * ResourcePanelNavigationRequest into NavigateResourcePanelArguments. It uses a private lookup
 * that chooses a single FeatureLocation from the request's fields in a fixed priority order.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.net.Uri;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.ArticleResourceLocation;
import com.solvolio.commonlogos.FeatureLocation;
import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.HeadwordResourceLocation;
import com.solvolio.commonlogos.IndexedOffsetResourceLocation;
import com.solvolio.commonlogos.LoadedPositionResourceLocation;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.ReferenceFeatureLocation;
import com.solvolio.commonlogos.ResourceLocationRequirement;
import com.solvolio.commonlogos.ResourcePositionResourceLocation;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.utility.ParametersDictionary;

import java.util.List;

public final class ResourcePanelUtility
{
	private static String TAG = "ResourcePanelUtility";
	public static Uri createUriFromLogos4FavoritesItemDictionary( ParametersDictionary logos4AppCommand )
	{
		String resourceId = logos4AppCommand.get( "Id" );
		String resourcePosition = logos4AppCommand.get( "Position" );
		String referenceString = logos4AppCommand.get( "Reference" );
		
		String headword = logos4AppCommand.get( "hw" );
		String article = logos4AppCommand.get( "art" );
		String offsetString = logos4AppCommand.get( "off" );
		
		Integer offsetInteger = null;
		if( offsetString != null )
		{
			try
			{
				// A malformed offset only logs a warning and leaves offsetInteger null, so
				// selection falls through to position and reference.
				offsetInteger = Integer.parseInt( offsetString );
			}
			catch( NumberFormatException e )
			{
				Log.w( TAG, "Could not parse offset: " + offsetString + " for logos4AppCommand: " + logos4AppCommand );
			}
		}
		
		// Priority is headword, then article, then offset, then the best URI from position and
		// reference. For example, a dictionary with both hw and off set yields a headword URI, and
		// the offset is ignored.
		if( headword != null )
		{
			return LogosUriUtility.createLogosResUriFromResourceHeadword( resourceId, headword );
		}
		else if( article != null )
		{
			return LogosUriUtility.createLogosResUriFromArticle( resourceId, article );
		}
		else if( offsetInteger != null )
		{
			return LogosUriUtility.createLogosResUriFromResourceOffset( resourceId, offsetInteger );
		}
		else
		{
			return LogosUriUtility.createBestLogosUri( resourceId, resourcePosition, referenceString );
		}
			
	}
	
	public static ParametersDictionary createLogos4AppCommand( String resourceId, String resourcePosition, String referenceString )
	{
		ParametersDictionary logos4AppCommand = new ParametersDictionary();
		logos4AppCommand.put( "", "Resource" );
		logos4AppCommand.put( "Id", resourceId );
		// Position and Reference are added only when non-null, under the same keys that
		// createUriFromLogos4FavoritesItemDictionary reads.
		if( resourcePosition != null )
		{
			logos4AppCommand.put( "Position", resourcePosition );
		}
		
		if( referenceString != null )
		{
			logos4AppCommand.put( "Reference", referenceString );
		}

		logos4AppCommand.put( "ReverseInterlinear", "false" );
		
		return logos4AppCommand;
	}

	public static NavigateResourcePanelArguments createNavigateResourcePanelArgumentsForRequest(ReadingPanelNavigationArguments readingPanelNavigationArguments,
																								ResourcePanelNavigationRequest resourcePanelNavigationRequest,
																								ResourceLocationRequirement resourceLocationRequirement,
																								List<FeatureLocation> defaultLocations,
																								HeaderFooterOptions headerFooterOptions)
	{
		// The request must carry a position or a resource. A null request makes checkNotNull throw
		// NullPointerException, and a request with neither makes checkArgument throw
		// IllegalArgumentException.
		Preconditions.checkNotNull(resourcePanelNavigationRequest);
		Preconditions.checkArgument(resourcePanelNavigationRequest.hasResource());

		NavigateResourcePanelArguments panelArguments;
		FeatureLocation location = getLocationFromReadNavigationRequest(resourcePanelNavigationRequest);
		// With a location, the panel uses the position's resource when present and applies the
		// caller's location requirement. Without one, it opens the bare resource field with the
		// location marked optional, whatever requirement was passed in.
		if(location != null) {
			panelArguments = new NavigateResourcePanelArguments(readingPanelNavigationArguments, resourcePanelNavigationRequest.getPrimaryResource(), location, resourceLocationRequirement, headerFooterOptions);
		}
		else
		{
			// Position is null here, since a position always produces a location, so the
			// hasResource precondition guarantees that resource is non-null.
			panelArguments = new NavigateResourcePanelArguments(readingPanelNavigationArguments, resourcePanelNavigationRequest.resource, null, ResourceLocationRequirement.OPTIONAL, headerFooterOptions);
		}
		// Inline search data and default locations are copied in both branches.
		panelArguments.inlineSearchQuery = resourcePanelNavigationRequest.inlineSearchQuery;
		panelArguments.inlineSearchReferenceRangeTitle = resourcePanelNavigationRequest.inlineSearchReferenceRangeTitle;
		panelArguments.inlineSearchDisplayData = resourcePanelNavigationRequest.inlineSearchDisplayData;
		panelArguments.inlineSearchMatches = resourcePanelNavigationRequest.inlineSearchMatches;
		panelArguments.defaultLocations = defaultLocations;
		return panelArguments;
	}

	/**
	 * Returns the first match in the order position, savedPosition, articleId, reference,
	 * resourceOffset, headword, or null when none is set. The savedPosition, articleId, offset and
	 * headword branches take the id from the resource field, while the reference branch uses only
	 * the reference.
	 */
	private static FeatureLocation getLocationFromReadNavigationRequest(ResourcePanelNavigationRequest readNavigationRequest)
	{
		if (readNavigationRequest.position != null)
		{
			return new LoadedPositionResourceLocation( readNavigationRequest.position );
		}
		else if (readNavigationRequest.savedPosition != null)
		{
			return new ResourcePositionResourceLocation( readNavigationRequest.resource.getResourceId(), readNavigationRequest.savedPosition );
		}
		else if (readNavigationRequest.articleId != null) {
			return new ArticleResourceLocation(readNavigationRequest.resource.getResourceId(), readNavigationRequest.articleId);
		}
		else if (readNavigationRequest.reference != null)
		{
			return new ReferenceFeatureLocation(readNavigationRequest.reference);
		}
		else if( readNavigationRequest.resourceOffset != null )
		{
			return new IndexedOffsetResourceLocation( readNavigationRequest.resource.getResourceId(), readNavigationRequest.resourceOffset);
		}
		else if( readNavigationRequest.headword != null )
		{
			return new HeadwordResourceLocation( readNavigationRequest.resource.getResourceId(), readNavigationRequest.headword );
		}
		return null;
	}
}
