/*
 * Jackson-mapped range of a reading plan: a title, nested lists of reference strings, a
 * user-defined flag and a prebuilt name, with an equivalence check and validation before sync.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.solvolio.sync.SyncItemException;
import com.solvolio.utility.HasEquivalence;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.StringUtility;

import java.util.List;

@KeepForProguard
public final class ReadingPlanRange implements HasEquivalence<ReadingPlanRange>
{
    @JsonProperty("title")
    public String title;

    @JsonProperty("references")
    public List<List<String>> references;

    @JsonProperty("isUserDefined")
    public boolean isUserDefined;

    @JsonProperty("prebuiltCustomName")
    public String prebuiltCustomName;

    /**
     * When this side's references are null, only the other side's references are checked and the
     * other fields are ignored; otherwise all four fields must match, with reference lists
     * compared element by element.
     */
    @Override
    public boolean isEquivalentTo(ReadingPlanRange other)
    {
        return references == null ? other.references == null :
            (
                references.equals(other.references)
                && Objects.equal(title, other.title)
                && isUserDefined == other.isUserDefined
                && Objects.equal(prebuiltCustomName, other.prebuiltCustomName)
            );
    }

    /**
     * Fails when references are null or empty or when any sub-list holds a null or empty string;
     * an empty sub-list passes, since Iterables.any finds nothing in it.
     */
    public void validate() throws SyncItemException
    {
        if (references == null || references.size() == 0)
        {
            throw new SyncItemException("Reading plan range is missing references.");
        }

        OurPredicate<String> predicate = new OurPredicate<String>()
        {
            @Override
            public boolean apply(String s)
            {
                return StringUtility.isNullOrEmpty(s);
            }
        };

        for (final List<String> rangeItem : references)
        {
            if (Iterables.any(rangeItem, predicate))
            {
                throw new SyncItemException("Reading plan range is missing references.");
            }
        }
    }
}
