package com.solvolio.datatypes;

import android.util.Log;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.CommonResourceType;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extension methods on types implementing {@link com.solvolio.datatypes.IDataTypeReference}
 */
public final class DataTypeUtility
{
    /**
     * Gets the {@link com.solvolio.datatypes.IDataTypeManager} from Native code
     */
    public static IDataTypeManager getDataTypeManagerInstance()
    {
        return LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());
    }

    /**
     * Returns a DataTypeReference set to today's date
     * @param resourceType resourceType
     * @return IDataTypeReference
     */
    public static IDataTypeReference getTodayReference(CommonResourceType resourceType)
    {
        StringBuilder strReference = new StringBuilder();
        if(resourceType == CommonResourceType.BibleLectionary)
        {
            // Calendar months are zero-based, hence the +1; on March 17, 2024 this gives
            // "ymd.2024.3.17".
            final Calendar calendar = Calendar.getInstance();
            strReference.append("ymd.")
                    .append(calendar.get(Calendar.YEAR))
                    .append(".")
                    .append(calendar.get(Calendar.MONTH) + 1)
                    .append(".")
                    .append(calendar.get(Calendar.DAY_OF_MONTH));
        }
        else
        {
            final Calendar calendar = Calendar.getInstance();
            // AM_PM is 0 or 1, so the last part is 1 before noon and 2 after; at 3 pm on March 17
            // this gives "dayofyear.3.17.2".
            strReference.append("dayofyear.")
                .append(calendar.get(Calendar.MONTH) + 1)
                .append(".")
                .append(calendar.get(Calendar.DAY_OF_MONTH))
                .append(".")
                .append(calendar.get(Calendar.AM_PM) + 1);
        }

        return getDataTypeManagerInstance().tryLoadReference(strReference.toString());
    }

    /**
     * Returns the start point of certain reference, return direct result if it is reference,
     * and return start point instead if it is reference range
     *
     * @param reference IDataTypeReference
     * @return start point
     */
    @SuppressWarnings("unchecked")
    public static <T extends IDataTypeReference> T getStartPoint(T reference)
    {
        if (reference instanceof IDataTypeReferenceRange)
        {
            return (T)((IDataTypeReferenceRange)reference).getStartReference();
        }
        else
        {
            return reference;
        }
    }

    /**
     * Renders a data type reference into it's string alias that can be included within
     * a Resource's Uri.
     */
    public static String renderForUri(IDataTypeReference dtr)
    {
        if (dtr == null)
            throw new IllegalArgumentException("dtr");

        IDataType dt = dtr.getDataType();
        return dt.renderReferenceForUri(dtr);
    }

    /**
     * Tries to parse a reference using the data type named by its alias, then falls back to
     * loading it with the manager if that fails
     *
     * Note: Does not throw on malformed input
     *
     * @param strReference String
     * @return IDataTypeReference
     */
    public static IDataTypeReference tryLoadReferenceFromUri(String strReference)
    {
        IDataTypeManager dataTypeManager = getDataTypeManagerInstance();

        IDataTypeReference result = null;

        int periodIndex = strReference.indexOf(".");
        if(periodIndex != -1)
        {
            String alias = strReference.substring(0, periodIndex);

            IDataType toLoadFromDataType = dataTypeManager.findDataTypeByAlias(alias);
            if(toLoadFromDataType != null && toLoadFromDataType.canParse())
            {
                // Locale.US keeps URI parsing independent of the device locale.
                IDataTypeFormatInfo formatInfo = toLoadFromDataType.getFormatInfo(Locale.US);
                // The alias and its period are stripped, so "bible.x" is parsed as "x".
                result = formatInfo.parseReference(strReference.substring(periodIndex + 1));
            }
        }

        // Also reached when the alias is unknown, cannot be parsed, or its parser returns null.
        if(result == null)
        {
            // Since sometimes we don't have a truly valid alias
            final String LOG_TAG = DataTypeUtility.class.getCanonicalName();
            try
            {
                result = dataTypeManager.tryLoadReference(strReference);
            }
            catch (NumberFormatException e)
            {
                // Only NumberFormatException is caught and logged; other exceptions from the
                // manager still propagate.
                Log.w(LOG_TAG, e);
            }
        }

        return result;
    }

    /**
     * Save an IDataTypeReference to a string for use in a URI.
     *
     * @param reference IDataTypeReference
     */
    public static String saveForUri(IDataTypeReference reference)
    {
        if (reference == null)
            throw new IllegalArgumentException("reference");

        String result = null;
        IDataType dataType = reference.getDataType();
        if (dataType.canParse())
        {
            String dataTypeUri = dataType.getUriAlias();
            String uriText = renderForUri(reference);
            result = dataTypeUri + "." + uriText;
        }
        else
        {
            result = reference.saveToString();
        }
        return result;
    }

    /**
     * Keeps only Bible references, in their original order; other types are dropped and a null
     * list is rejected.
     */
    public static List<IBibleReference> toBibleReferences(List<IDataTypeReference> references)
    {
        if (references == null)
            throw new IllegalArgumentException("references");

        List<IBibleReference> biblerRefs = Lists.newArrayList();

        for(IDataTypeReference reference : references)
        {
            if(reference instanceof IBibleReference)
            {
                biblerRefs.add((IBibleReference)reference);
            }
        }

        return biblerRefs;
    }

    /**
     * Finds the closest Bible reference that maps directly to {@code referenceToMatch}.
     * The method first looks for a reference that matches the full converted reference,
     * and then falls back to a reference that matches its start point only.
     *
     * @param references A list of references to search through.
     * @param referenceToMatch A reference to match with.
     * @return An instance of found reference or <code>null</code>.
     */
    public static IBibleReference findBestConvertableReference(
        List<IBibleReference> references,
        IBibleReference referenceToMatch)
    {
        // An exact match wins over a start-point-only match, even when the start-point match comes
        // earlier in the list.
        IBibleReference result = findConvertableReference(references, referenceToMatch, false);

        if (result == null)
            result = findConvertableReference(references, referenceToMatch, true);

        return result;
    }

    /**
     * Returns first reference, that maps directly to {@code referenceToMatch}.
     *
     * @param matchStartPointsOnly If {@code true}, match starting points instead of full reference.  For example "AMP Rev" will match both "LEB Rev" and "LEB Rev 1"
     * @return An instance of the matching element or <code>null</code>.
     */
    public static IBibleReference findConvertableReference(
        List<IBibleReference> references,
        IBibleReference referenceToMatch,
        boolean matchStartPointsOnly)
    {
        // Each candidate is compared against referenceToMatch converted into that candidate's own
        // Bible data type, so references from different versions can match.
        for (IBibleReference reference : references)
        {
            IBibleDataType dataType = reference.getBibleDataType();
            IBibleReference converted = referenceToMatch.convertToBibleDataType(dataType);

            // Candidates the reference cannot be converted into are skipped.
            if (converted == null)
                continue;

            IBibleReference ref1 = converted;
            IBibleReference ref2 = reference;

            if (matchStartPointsOnly)
            {
                ref1 = getStartPoint(ref1);
                ref2 = getStartPoint(ref2);
            }

            if (ref2.equals(ref1))
                return reference;
        }

        return null;
    }

    /**
     * Takes a list of references of any type and attempts to create an approximate bible
     * reference range from the first and last Bible references, converting between data types if needed.
     *
     * Note: with only one Bible reference, this would return that reference itself
     *
     * @param references List that may contain references of any type
     * @return the created range if any, otherwise the first Bible reference, or null
     */
    public static IBibleReference tryCreateApproximatedBibleReferenceRangeWithConversion(List<? extends IDataTypeReference> references)
    {
        IBibleReference reference = null;

        Pair<IBibleReference, IBibleReference> approximatedRangePair = obtainApproximatedRange(references, IBibleReference.class);

        if(approximatedRangePair.second != null)
        {
            // When second is set, first is always set too, because obtainApproximatedRange fills
            // first before second.
            reference = approximatedRangePair.first.getBibleDataType().
                    tryCreateReferenceRangeWithConversion(approximatedRangePair.first, approximatedRangePair.second);
        }

        // We fallback to the approximated first if we can't create anything.
        reference = (reference == null && approximatedRangePair.first != null) ? approximatedRangePair.first : reference;

        return reference;
    }

    /**
     * Takes a list of references of any type and attempts to create, for each non-generic and non-hidden
     * data type, an approximate reference range from its first and last references.
     * Ex : Calling this method using {@code Proverbs 10:2, 15:2, 30:25}
     * would result in a call to {@code tryLoadReference(Proverbs 10:2 - 30:25)}
     *
     * Note: the values returned are references built from strings
     *
     * @param references List that may contain references of any type
     * @return A Map where the keys are the data type names and values are the references
     */
    public static Map<String, List<IDataTypeReference>> tryCreateApproximatedNumericReferenceRange(List<IDataTypeReference> references)
    {
        Map<String, List<IDataTypeReference>> typeToReferencesMap = new HashMap<>();

        // Let's fill our type to references map.
        for (IDataTypeReference reference : references)
        {
            IDataType dataType = reference.getDataType();

            if(dataType.isGeneric() || dataType.isHidden())
            {
                continue;
            }

            String typeName = dataType.getName();

            List<IDataTypeReference> dataTypeReferences = typeToReferencesMap.get(typeName);

            if(dataTypeReferences == null)
            {
                dataTypeReferences = Lists.newArrayList();
                // The map is keyed by data type name, so references are grouped by type while
                // keeping their order within each group.
                typeToReferencesMap.put(typeName, dataTypeReferences);
            }

            dataTypeReferences.add(reference);
        }

        Map<String, List<IDataTypeReference>> results = new HashMap<>();
        // Let's create the approximated range
        for (String typeName : typeToReferencesMap.keySet())
        {
            List<IDataTypeReference> dataTypeReferences = typeToReferencesMap.get(typeName);

            // If there is no merging to do, we can just skip it.
            if(dataTypeReferences.size() == 1)
            {
                results.put(typeName, dataTypeReferences);
            }

            else
            {
                // The list for one type always holds at least one entry, so index 0 exists.
                IDataTypeReference firstElem = dataTypeReferences.get(0);
                IDataType dataType = firstElem.getDataType();
                Pair<? extends IDataTypeReference, ? extends IDataTypeReference> approximationOfDataType =
                        obtainApproximatedRange(dataTypeReferences, firstElem.getClass());

                IDataTypeReference reference;
                // Range
                if(approximationOfDataType.second != null)
                {
                    String secondReferenceStr = approximationOfDataType.second.saveToString();
                    // Drops everything up to the first period of the end reference, so "page.10"
                    // and "page.30" join into "page.10-30".
                    String endRangeReferenceStr =
                            secondReferenceStr.substring(secondReferenceStr.indexOf(".") + 1);

                    String rangeReferenceStr = approximationOfDataType.first.saveToString() +
                            "-" + endRangeReferenceStr;

                    // Can put null into the result if the data type cannot parse the joined
                    // string.
                    reference = dataType.tryLoadReference(rangeReferenceStr);
                }
                else
                {
                    reference = approximationOfDataType.first;
                }

                List<IDataTypeReference> smallerlist = Lists.newArrayList(reference);

                results.put(typeName, smallerlist);
            }


        }

        return results;
    }

    /**
     * Finds a representative reference from a list
     *
     * @param allRefsList the list of references
     * @return a representative reference or null if the list is null or empty
     */
    public static IDataTypeReference bestAttachmentReferenceFromReferences(List<IDataTypeReference> allRefsList)
    {
        if(allRefsList == null || allRefsList.isEmpty())
        {
            return null;
        }

        IDataTypeReference representativeReference = tryCreateApproximatedBibleReferenceRangeWithConversion(allRefsList);

        // We don't have bible refs, let's try to find a representative ref from all not bible refs
        if(representativeReference == null)
        {
            Map<String, List<IDataTypeReference>> merge = tryCreateApproximatedNumericReferenceRange(allRefsList);

            if(merge != null)
            {
                Iterator<String> iterator = merge.keySet().iterator();

                if(iterator.hasNext())
                {
                    // The value may be null when building a range from strings failed.
                    representativeReference = merge.get(iterator.next()).get(0);
                }
            }
        }

        return representativeReference;
    }

    /**
     * Convert references to a string useful for debugging.
     * The caller is responsible for enclosing the string in [] if desired.
     */
    public static String toReferenceDebugStrings(Iterable<? extends IDataTypeReference> references)
    {
        if(references == null)
        {
            return String.valueOf(references);
        }

        List<String> referencesStringsList = Lists.newArrayList();
        for (IDataTypeReference ref : references)
        {
            referencesStringsList.add(toDebugString(ref));
        }

        return StringUtility.join(referencesStringsList, ", ");
    }

    public static String toDebugString(IDataTypeReference reference)
    {
        // A null reference is rendered as "null" rather than throwing.
        return (reference == null) ? String.valueOf(reference) : reference.saveToString();
    }

    /**
     * Save an IDataTypeReference list to an ArrayList of strings.
     *
     * @param references A list of IDataTypeReferences
     * @return A list of strings
     */
    public static ArrayList<String> saveToStringArrayList(List<? extends IDataTypeReference> references)
    {
        ArrayList<String> res = Lists.newArrayList();

        for (IDataTypeReference dtReference : references)
        {
            res.add(dtReference.saveToString());
        }

        return res;
    }

    /**
     * Returns the first and last matching references; second stays null when zero or one match,
     * and both are null when none match.
     */
    private static <T extends IDataTypeReference> Pair<T, T> obtainApproximatedRange(List<? extends IDataTypeReference> references,
                                                                         Class<T> approximatedRangeClass)
    {
        T approximatedRangeFirst = null;
        T approximatedRangeSecond = null;

        for (IDataTypeReference reference : references)
        {
            if(approximatedRangeClass.isInstance(reference))
            {
                if(approximatedRangeFirst == null)
                {
                    approximatedRangeFirst = approximatedRangeClass.cast(reference);
                }
                else
                {
                    approximatedRangeSecond = approximatedRangeClass.cast(reference);
                }
            }
        }

        return Pair.create(approximatedRangeFirst, approximatedRangeSecond);
    }

    private DataTypeUtility()
    {
    }
}
