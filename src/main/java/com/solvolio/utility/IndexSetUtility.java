/*
 * Converts between sets of integer indexes and compact text such as "2,4-6". toString sorts the
 * set and collapses runs of consecutive values into ranges, and parseIndexSet expands such text
 * back into a set, rejecting the whole string if any part is malformed.
 */
package com.solvolio.utility;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class IndexSetUtility
{
    //
    // Methods

    public static String toString(Set<Integer> indexSet)
    {
        // An empty set throws IllegalStateException, because the first sorted element seeds the
        // range.
        Preconditions.checkState(!indexSet.isEmpty());

        List<Integer> sortedIndexes = Lists.newArrayList(indexSet);
        Collections.sort(sortedIndexes);

        List<String> indexRangeStrings = Lists.newArrayList();

        int rangeStart = sortedIndexes.get(0);
        int rangeEnd = sortedIndexes.get(0);

        for (int index : sortedIndexes)
        {
            // A gap of more than one closes the current range; for {1,2,3,5,7,8}, 5 closes "1-3",
            // 7 closes "5", and the last range "7-8" is added after the loop, giving "1-3,5,7-8".
            if (rangeEnd + 1 < index)
            {
                indexRangeStrings.add(rangeStart == rangeEnd ? String.valueOf(rangeStart)
                        : rangeStart + "-" + rangeEnd);
                rangeStart = index;
                rangeEnd = index;
            }
            else
            {
                rangeEnd = index;
            }
        }

        // Don't forget the last one
        indexRangeStrings.add(rangeStart == rangeEnd ? String.valueOf(rangeStart)
                : rangeStart + "-" + rangeEnd);

        return StringUtility.join(indexRangeStrings, ",");
    }

    /**
     * @param stringValue a string containing a comma-delimited list of zero-based
     *                    indexes and index ranges (zero-based, inclusive on both
     *                    ends), such as “2” or “2,4-6”
     * @return the index set, or null if the string value was not valid
     */
    public static Set<Integer> parseIndexSet(String stringValue)
    {
        if (stringValue == null)
        {
            return null;
        }
        Set<Integer> result = Sets.newHashSet();

        // An empty string is valid and gives an empty set, unlike null.
        if (stringValue.length() == 0)
        {
            return result;
        }

        boolean success = true;

        // Trailing empty components are dropped by split, so "2," parses as {2}, but a leading or
        // doubled comma leaves an empty component that fails both patterns.
        String[] components = stringValue.split(",");
        for (String component : components)
        {
            if (component.matches("\\d+\\-\\d+"))
            {
                String[] range = component.split("-");
                int from = Integer.parseInt(range[0]);
                int to = Integer.parseInt(range[1]);
                // A reversed range such as "6-4" matches the pattern but adds nothing.
                for (int i = from; i <= to; ++i)
                {
                    result.add(i);
                }
            }
            else if (component.matches("\\d+"))
            {
                result.add(Integer.parseInt(component));
            }
            else
            {
                success = false;
                break;
            }
        }

        // One bad component, such as one with a space or a sign, discards everything parsed so
        // far.
        if (!success)
        {
            result = null;
        }

        return result;
    }
}
