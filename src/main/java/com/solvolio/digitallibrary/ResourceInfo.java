/*
 * Wraps the field-to-value map loaded for one catalog record and exposes each field through a
 * typed getter. Values live in an inner PropertyBag: plain getters cast the stored object to the
 * return type, while list and URI getters convert the stored string once through a shared function
 * and cache the result per instance. A getter whose field was not loaded throws
 * IllegalArgumentException. An instance built from a null or empty map throws
 * IllegalStateException from every getter that goes through getPropertyBag.
 */
package com.solvolio.digitallibrary;

import com.google.common.base.Function;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.web.ResourceService;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A fully-loaded {@link IResourceInfo} implementation which (by default) maps
 * ResourceFields to values contained in an internal Dictionary.
 */
public final class ResourceInfo implements IResourceInfo
{
    /**
     * Splits a stored multi-value string using the helper's default separator; authors, platforms,
     * traits and reference supersets share this converter.
     */
    private static final Function<String, List<String>> s_splitFields = new OurFunction<String, List<String>>()
    {
        public List<String> apply(final String value)
        {
            return LibraryCatalogDatabaseHelper.splitFields(value);
        }
    };

    /**
     * User tags are split on ";" explicitly, not on the default separator.
     */
    private static final Function<String, List<String>> s_tagsSplitFields = new OurFunction<String, List<String>>()
    {
        public List<String> apply(final String value)
        {
            return LibraryCatalogDatabaseHelper.splitFields(value, ";");
        }
    };

    /**
     * Turns the stored resource file URL string into a URI through ResourceService, passing null
     * as its second argument.
     */
    private static final Function<String, URI> s_toResourceFileURI = new OurFunction<String, URI>()
    {
        @Override
        public URI apply(String uri)
        {
            return ResourceService.normalizeResourceUri(uri, null);
        }
    };

    /**
     * Looks up a single string field of the specified resource. Returns an empty string
     * when the resource or the value is missing, unless <code>shouldThrow</code> is set.
     */
    public static String ensureGetFieldString(String resourceId, ResourceField stringField, boolean shouldThrow)
        throws IllegalStateException
    {
        // Requests only the one field needed; the cast assumes the catalog hands back this
        // concrete class.
        ResourceInfo resourceInfo = (ResourceInfo) LogosServices.getLibraryCatalog()
            .getResourceInfo(resourceId, new ResourceFieldSet(stringField));

        if (resourceInfo == null)
        {
            if (shouldThrow)
                throw new IllegalStateException("Could not locate field " + stringField + " for resource + " + resourceId);

            return "";
        }

        // A null here means the field was loaded but holds null; if the field had not been loaded,
        // getValue would throw instead.
        String value = resourceInfo.getPropertyBag().getValue(stringField);
        if (value == null)
        {
            if (shouldThrow)
                throw new IllegalStateException(stringField + " is null for resource " + resourceId);

            return "";
        }

        return value;
    }

    public ResourceInfo(long nRecordId, Map<ResourceField, Object> dictValues)
    {
        m_nRecordId = nRecordId;
        // A null or empty map leaves the bag null, so the failure surfaces later as
        // IllegalStateException from getPropertyBag rather than here.
        m_propertyBag = (dictValues != null && dictValues.size() != 0) ? new PropertyBag(dictValues) : null;
    }

    @Override
    public String getAbbreviatedTitle()
    {
        return getPropertyBag().getValue(ResourceField.ABBREVIATED_TITLE);
    }

    @Override
    public List<String> getAuthors()
    {
        return getPropertyBag().getComputedValue(ResourceField.AUTHORS, s_splitFields);
    }

    @Override
    public int getAddedUtc()
    {
        // The stored object must be an Integer; the unchecked cast then unboxes it, so a null
        // value throws NullPointerException and another type throws ClassCastException.
        return getPropertyBag().getValue(ResourceField.ADDED_UTC);
    }

    public String getCopyright()
    {
        return getPropertyBag().getValue(ResourceField.COPYRIGHT);
    }

    public String getDescription()
    {
        return getPropertyBag().getValue(ResourceField.DESCRIPTION);
    }

    @Override
    public DownloadState getDownloadState()
    {
        return getPropertyBag().getValue(ResourceField.DOWNLOAD_STATE);
    }

    public DownloadReason getDownloadReason()
    {
        return getPropertyBag().getValue(ResourceField.DOWNLOAD_REASON);
    }

    @Override
    public String getLanguages()
    {
        return getPropertyBag().getValue(ResourceField.LANGUAGES);
    }

    @Override
    public int getLastUpdatedUtc()
    {
        return getPropertyBag().getValue(ResourceField.LAST_UPDATED_UTC);
    }

    @Override
    public String getResourceId()
    {
        return getPropertyBag().getValue(ResourceField.RESOURCE_ID);
    }

    public String getResourceFileUrl()
    {
        return getPropertyBag().getValue(ResourceField.RESOURCE_FILE_URL);
    }

    @Override
    public URI getResourceFileUri()
    {
        // Shares the RESOURCE_FILE_URL key with getResourceFileUrl, but this one caches the
        // converted URI after the first call.
        return getPropertyBag().getComputedValue(ResourceField.RESOURCE_FILE_URL, s_toResourceFileURI);
    }

    @Override
    public String getSeries()
    {
        return getPropertyBag().getValue(ResourceField.SERIES);
    }

    @Override
    public String getSortTitle()
    {
        return getPropertyBag().getValue(ResourceField.SORT_TITLE);
    }

    @Override
    public List<String> getSupportedPlatforms()
    {
        return getPropertyBag().getComputedValue(ResourceField.SUPPORTED_PLATFORMS, s_splitFields);
    }

    @Override
    public String getTitle()
    {
        return getPropertyBag().getValue(ResourceField.TITLE);
    }

    @Override
    public List<String> getTraits()
    {
        return getPropertyBag().getComputedValue(ResourceField.TRAITS, s_splitFields);
    }

    @Override
    public List<IDataTypeReference> getReferenceSupersets()
    {
        IDataTypeManager dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());

        List<IDataTypeReference> rgSupersets = new ArrayList<IDataTypeReference>();
        // Supersets whose id fails to load are skipped, so the result can be shorter than the
        // stored list: three ids with one unknown give two references.
        List<String> rgsSuperSet = getPropertyBag().getComputedValue(ResourceField.REFERENCE_SUPERSETS, s_splitFields);
        for (String supersetId : rgsSuperSet)
        {
            IDataTypeReference superset = dataTypeManager.tryLoadReference(supersetId);
            if (superset != null)
                rgSupersets.add(superset);
        }

        return rgSupersets;
    }

    @Override
    public String getType()
    {
        return getPropertyBag().getValue(ResourceField.TYPE);
    }

    @Override
    public Double getRating()
    {
        // The rating is stored as text and parsed on each call; a missing value yields 0.0, and
        // non-numeric text throws NumberFormatException.
        String rating = getPropertyBag().getValue(ResourceField.USER_RATING);

        if (rating != null)
            return Double.parseDouble(rating);

        return 0.0;
    }

    @Override
    public String getCustomTitle()
    {
        return getPropertyBag().getValue(ResourceField.CUSTOM_TITLE);
    }

    @Override
    public String getCustomAbbreviatedTitle()
    {
        return getPropertyBag().getValue(ResourceField.CUSTOM_ABBREVIATED_TITLE);
    }

    @Override
    public List<String> getUserTags()
    {
        return getPropertyBag().getComputedValue(ResourceField.USER_TAGS, s_tagsSplitFields);
    }

    /**
     * Returns the sort key to use when sorting by the user series title.
     */
    public String getUserSeriesSortTitle()
    {
        return getPropertyBag().getValue(ResourceField.USER_SERIES_SORT_TITLE);
    }

    /**
     * Returns the title for the user-defined series to which the resource belongs.
     */
    public String getUserSeriesTitle()
    {
        return getPropertyBag().getValue(ResourceField.USER_SERIES_TITLE);
    }

    /**
     * Gets the "best" series title by using the user-series title, if available,
     * and falling back to the default series title otherwise.
     */
    @Override
    public String getBestSeriesTitle()
    {
        String userSeriesTitle = getUserSeriesTitle();
        // Both null and empty count as missing, so a user series title of "" falls back to
        // getSeries().
        return (StringUtility.isNullOrEmpty(userSeriesTitle)) ? getSeries() : userSeriesTitle;
    }

    @Override
    public String getVersion()
    {
        return getPropertyBag().getValue(ResourceField.VERSION);
    }

    @Override
    public boolean isInReadLater()
    {
        // Read-later status is derived from the cached user tags, so it needs USER_TAGS to have
        // been loaded.
        return ReadLaterHelper.INSTANCE.containsReadLaterTag(getUserTags());
    }

    /**
     * Returns whether the resource requires a refresh.
     */
    public boolean needsRefresh()
    {
        // Unboxing on return throws NullPointerException if the stored value is null.
        Boolean needsRefresh = getPropertyBag().getValue(ResourceField.NEEDS_REFRESH);
        return needsRefresh;
    }

    @Override
    public ResourceFieldSet fields()
    {
        // Builds a new set from the loaded keys on each call, so callers can check which getters
        // will succeed.
        return (m_propertyBag != null) ? new ResourceFieldSet(m_propertyBag.getFields()) : ResourceFieldSet.NONE;
    }

    /**
     * Return the internal record identifier for this record.
     */
    @Override
    public long getRecordId()
    {
        return m_nRecordId;
    }

    @Override
    public Map<ResourceField, Object> getDictValues()
    {
        // Returns the map the instance was built with, not a copy, so changes made through it are
        // visible to the getters.
        return m_propertyBag.getDictValues();
    }

    private PropertyBag getPropertyBag()
    {
        if (m_propertyBag == null)
            throw new IllegalStateException("RecordInfo was not initialized with any property values.");

        return m_propertyBag;
    }

    private class PropertyBag
    {
        private PropertyBag(Map<ResourceField, Object> dictValues)
        {
            if (dictValues == null || dictValues.size() == 0)
                throw new IllegalArgumentException();

            m_dictPropertyBag = dictValues;
        }

        public Set<ResourceField> getFields() { return m_dictPropertyBag.keySet(); }

        /**
         * T is inferred from the caller's target type; because the cast is unchecked, a mismatched
         * type only fails as ClassCastException at the call site.
         */
        @SuppressWarnings({ "unchecked", "unused" }) // T could be something other than a class type, so Class<T> doesn't work.
        public <T> T getValue(ResourceField field)
        {
            if (!m_dictPropertyBag.containsKey(field))
                throw new IllegalArgumentException("The ResourceInfo was not initialized with a value for the specified ResourceField: " + field);

            Object value = m_dictPropertyBag.get(field);
            return (T)value;
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        public <TSource, T> T getComputedValue(ResourceField field, Function<TSource, T> fnConversion)
        {
            // The cache is created lazily, so instances whose list or URI getters are never called
            // do not allocate it.
            if (m_dictComputedValues == null)
                m_dictComputedValues = new HashMap<ResourceField, Object>();

            // Checks containsKey rather than the cached value, so a null conversion result is also
            // cached and not recomputed.
            if (!m_dictComputedValues.containsKey(field))
            {
                // Goes through getValue, so a field that was not loaded throws here before the
                // conversion runs.
                Object source = getValue(field);
                T computedValue = fnConversion.apply((TSource)source);
                m_dictComputedValues.put(field, computedValue);
            }

            return (T)(m_dictComputedValues.get(field));
        }

        public Map<ResourceField,Object> getDictValues()
        {
            return m_dictPropertyBag;
        }

        final Map<ResourceField,Object> m_dictPropertyBag;
        HashMap<ResourceField,Object> m_dictComputedValues;
    }

    private final long m_nRecordId;
    private final PropertyBag m_propertyBag;
}
