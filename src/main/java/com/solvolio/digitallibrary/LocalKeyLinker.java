package com.solvolio.digitallibrary;

import android.util.Log;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataType;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.IDayOfYearReference;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.Arrays;
import java.util.List;

/**
 * Tries the local override resource first. If that gives no text range, it may fall back to the
 * preferred local resource for the reference's datatype.
 */
public final class LocalKeyLinker implements KeyLinker
{
    // A list of key-linkable datatypes, ordered by preferability
    // for reference parsing.
    private static final List<String> SUPPORTED_DATATYPE_NAMES = Arrays.asList("bible", "page", "ymd");

    @Override
    public KeyLinkResult keyLink(KeyLinkRequest request)
    {
        KeyLinkResult localKeyLinkResult = null;
        String localKeyLinkResourceId = null;
        IDataTypeReference reference = request.getReference();
        String headword = request.getHeadword();
        Resource overrideResource = request.getOverrideResource();

        // If a reference wasn't provided, try to parse one ad hoc.
        if (reference == null && headword == null)
        {
            // A headword is attempted only when no reference parses, and only for a local
            // dictionary-like override resource.
            reference = tryToParseReference(overrideResource, request.getText());
            if (reference == null)
            {
                headword = tryToParseHeadword(overrideResource, request.getText());
                if (headword == null)
                    return new KeyLinkResult(KeyLinkError.NOT_PARSED);
            }
        }

        // Use the override resource only if it is local.
        if (overrideResource != null && overrideResource.isLocal())
        {
            // A non-empty headword takes precedence over a reference when both are available.
            if (!StringUtility.isNullOrEmpty(headword))
                localKeyLinkResult = keyLinkForResource(headword, request.getLanguage(), overrideResource);
            else
            {
                // Try to key link to the given reference.
                localKeyLinkResult = keyLinkForResource(reference, overrideResource, request.getAllowFallback());

                // If no milestone is found for a DayOfYearReference in a non-lectionary resource,
                // convert it to the equivalent YearMonthDayReference and try again.
                if (localKeyLinkResult.getError() == KeyLinkError.NO_MILESTONE && reference instanceof IDayOfYearReference && !overrideResource.isLectionary())
                {
                    Log.i("LocalKeyLinker", "NO_MILESTONE for dayofyear, retrying with ymd reference");
                    IDataTypeManager dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());
                    IDataTypeReference ymdReference = dataTypeManager.convertToYearMonthDayReference((IDayOfYearReference)reference);
                    localKeyLinkResult = keyLinkForResource(ymdReference, overrideResource, request.getAllowFallback());
                }
            }
        }

        // If the local key link succeeded to the requested position,
        // return the local key link's result.
        if (localKeyLinkResult != null && localKeyLinkResult.getTextRange() != null)
            return localKeyLinkResult;

        // If no reference was given, return the local key-link's result
        // (or error).
        if (reference == null)
            return localKeyLinkResult == null ? new KeyLinkResult(KeyLinkError.NO_RESOURCE) : localKeyLinkResult;

        // Look up a fallback resource only if resource fallback is allowed.
        if (request.getAllowResourceFallback())
            localKeyLinkResourceId = getPreferredResource(reference);

        // If no resource is found for fallback, return the original local parsing error.
        if (localKeyLinkResourceId == null)
            return localKeyLinkResult == null ? new KeyLinkResult(KeyLinkError.NO_RESOURCE) : localKeyLinkResult;

        // If the fallback key-linking resource is the same as the override resource,
        // return the local key-link's result (or error).
        if (localKeyLinkResult != null && overrideResource != null && Objects.equal(localKeyLinkResourceId, overrideResource.getResourceId()))
            return localKeyLinkResult;

        // Try to key link to the given reference using the fallback key-linking resource.
        Resource fallbackResource = LogosServices.getOpenResourceHelper().openResource(localKeyLinkResourceId, true);
        // Opening the resource may produce a remote resource, and only local ones have a milestone
        // index.
        if (fallbackResource == null || !fallbackResource.isLocal())
            return new KeyLinkResult(KeyLinkError.NO_RESOURCE);

        return keyLinkForResource(reference, fallbackResource, request.getAllowFallback());
    }

    private String tryToParseHeadword(Resource resource, String text)
    {
        if (resource != null && resource.isDictionaryLike() && resource.isLocal())
            return text;

        return null;
    }

    private IDataTypeReference tryToParseReference(Resource resource, String text)
    {
        IDataTypeManager dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());

        // If a resource is specified, try to parse only based on relevant key-linked datatypes.
        // Otherwise, try to parse using the supported datatypes.
        String resourceId = (resource == null) ? null : resource.getResourceId();
        // The catalog's milestone datatypes for the resource replace the default list. Order
        // matters because the first successful parse wins.
        List<String> datatypesToTry = StringUtility.isNullOrEmpty(resourceId)
                ? SUPPORTED_DATATYPE_NAMES
                : LogosServices.getLibraryCatalog().getMilestoneDataTypes(resourceId);

        for (String datatypeForParsing : datatypesToTry)
        {
            IDataType dataType = dataTypeManager.getDataType(datatypeForParsing);
            if (dataType == null)
                continue;

            // If we cannot parse for this datatype, just skip and try the next one.
            if (!dataType.canParse())
                continue;

            IDataTypeReference returnValue = dataType.getCurrentLocaleFormatInfo().parseReference(text);

            if (returnValue != null)
                return returnValue;
        }
        return null;
    }

    private KeyLinkResult keyLinkForResource(String headword, String language, Resource openedResource)
    {
        ResourceTextRange textRange = openedResource.getLocalMilestoneIndex().getTextRangeFromHeadword(headword, language);
        if (textRange == null)
            return new KeyLinkResult(KeyLinkError.NO_MILESTONE);

        return new KeyLinkResult(textRange);
    }

    private KeyLinkResult keyLinkForResource(IDataTypeReference reference, Resource openedResource, boolean allowFallback)
    {
        ResourceTextRange textRange = openedResource.getLocalMilestoneIndex().getMilestoneTextRange(reference, allowFallback);
        if (textRange == null)
            return new KeyLinkResult(KeyLinkError.NO_MILESTONE);

        return new KeyLinkResult(textRange);
    }

    private String getPreferredResource(IDataTypeReference reference)
    {
        if (reference instanceof IBibleReference)
        {
            return LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredLocalBibleResourceId();
        }
        else
            return LogosServices.getLibraryCatalog().getHighestPriorityLocalResource(reference.getDataTypeName());
    }
}
