/*
 * Exposes the app's library catalog through the native ILibraryCatalog interface. Type names and
 * native Field sets are translated to the app's CommonResourceType and ResourceField values before
 * the catalog is queried. The returned IResourceInfo is copied into a native Info object.
 */
package com.solvolio.digitallibrary.nativebridge;

import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;

import lansavio.digitallibrarynative.ILibraryCatalog;
import lansavio.digitallibrarynative.resources.Field;
import lansavio.digitallibrarynative.resources.Info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public final class LibraryCatalogWrapper implements ILibraryCatalog
{
	public LibraryCatalogWrapper(com.solvolio.digitallibrary.ILibraryCatalog catalog)
	{
		this.m_catalog = catalog;
	}

	@Override
	public final String[] resourcesByType(String resourceType)
	{
		// An unrecognised type name gives an empty array.
		final CommonResourceType commonResourceType = CommonResourceType.getByTypeName(resourceType);
		if (commonResourceType == null)
			return new String[] { };
		ArrayList<String> result = new ArrayList<String>();
		// Only RESOURCE_ID is requested, since only the ids are returned.
		for (IResourceInfo info : this.m_catalog.getInfoForResourcesWithType(commonResourceType, ResourceFieldSet.RESOURCE_ID))
		{
			result.add(info.getResourceId());
		}
		return result.toArray(new String[0]);
	}

	@Override
	public final Info infoForResource(String resourceId, Set<Field> fieldSet)
	{
		// Each native field is translated one to one by mapField; a field with no mapping throws.
		Collection<ResourceField> mappedFields = new ArrayList<ResourceField>();
		for (Field field : fieldSet)
			mappedFields.add(mapField(field));
		final ResourceFieldSet set = new ResourceFieldSet(mappedFields);
		final IResourceInfo info = this.m_catalog.getResourceInfo(resourceId, set);
		return mapResourceInfo(info);
	}

	/**
	 * A null info gives an empty Info. Otherwise only fields present in info.fields() and having a
	 * branch below are copied. A field such as AUTHORS can be requested but is not copied, so it
	 * keeps Info's default.
	 */
	private static Info mapResourceInfo(IResourceInfo info)
	{
		Info mappedInfo = new Info();
		if (info == null)
			return mappedInfo;
		final ResourceFieldSet fields = info.fields();
		if (fields.hasField(ResourceField.ABBREVIATED_TITLE))
			mappedInfo.AbbreviatedTitle = info.getAbbreviatedTitle();
		if (fields.hasField(ResourceField.CUSTOM_ABBREVIATED_TITLE))
			mappedInfo.UserAbbreviatedTitle = info.getCustomAbbreviatedTitle();
		if (fields.hasField(ResourceField.CUSTOM_TITLE))
			mappedInfo.UserTitle = info.getCustomTitle();
		if (fields.hasField(ResourceField.USER_RATING))
			mappedInfo.UserRating = info.getRating();
		if (fields.hasField(ResourceField.RESOURCE_ID))
			mappedInfo.ResourceId = info.getResourceId();
		if (fields.hasField(ResourceField.TITLE))
			mappedInfo.Title = info.getTitle();
		if (fields.hasField(ResourceField.TRAITS))
			mappedInfo.Traits = info.getTraits();
		// The single languages value is wrapped in a one-element list.
		if (fields.hasField(ResourceField.LANGUAGES))
			mappedInfo.Languages = Arrays.asList(new String[] { info.getLanguages() });
		if (fields.hasField(ResourceField.SERIES))
			mappedInfo.Series = info.getSeries();
		if (fields.hasField(ResourceField.TYPE))
			mappedInfo.Type = info.getType();
		if (fields.hasField(ResourceField.VERSION))
			mappedInfo.Version = info.getVersion();
		return mappedInfo;
	}

	/**
	 * Each listed native Field maps to the ResourceField of the same name.
	 */
	private static ResourceField mapField(Field field)
	{
		switch (field)
		{
		case ABBREVIATED_TITLE:
			return ResourceField.ABBREVIATED_TITLE;
		case AUTHORS:
			return ResourceField.AUTHORS;
		case COPYRIGHT:
			return ResourceField.COPYRIGHT;
		case CUSTOM_ABBREVIATED_TITLE:
			return ResourceField.CUSTOM_ABBREVIATED_TITLE;
		case CUSTOM_TITLE:
			return ResourceField.CUSTOM_TITLE;
		case DESCRIPTION:
			return ResourceField.DESCRIPTION;
		case DOWNLOAD_REASON:
			return ResourceField.DOWNLOAD_REASON;
		case DOWNLOAD_STATE:
			return ResourceField.DOWNLOAD_STATE;
		case LANGUAGES:
			return ResourceField.LANGUAGES;
		case NEEDS_REFRESH:
			return ResourceField.NEEDS_REFRESH;
		case REFERENCE_SUPERSETS:
			return ResourceField.REFERENCE_SUPERSETS;
		case RESOURCE_FILE_URL:
			return ResourceField.RESOURCE_FILE_URL;
		case RESOURCE_ID:
			return ResourceField.RESOURCE_ID;
		case SERIES:
			return ResourceField.SERIES;
		case SORT_TITLE:
			return ResourceField.SORT_TITLE;
		case SUPPORTED_PLATFORMS:
			return ResourceField.SUPPORTED_PLATFORMS;
		case TITLE:
			return ResourceField.TITLE;
		case TRAITS:
			return ResourceField.TRAITS;
		case TYPE:
			return ResourceField.TYPE;
		case USER_RATING:
			return ResourceField.USER_RATING;
		case USER_SERIES_SORT_TITLE:
			return ResourceField.USER_SERIES_SORT_TITLE;
		case USER_SERIES_TITLE:
			return ResourceField.USER_SERIES_TITLE;
		case USER_TAGS:
			return ResourceField.USER_TAGS;
		case VERSION:
			return ResourceField.VERSION;
		default:
			// Any constant not listed above ends here and throws instead of being ignored.
			throw new RuntimeException("Unexpected field value: " + field.name());
		}
	}

	private final com.solvolio.digitallibrary.ILibraryCatalog m_catalog;
}
