/*
 * Holds a reading plan's settings: a resource id, an optional range, a frequency, a start date and
 * a timeframe, all mapped to JSON. validate enforces which parts are required and hands off to
 * each part's own validate. isEquivalentTo compares the settings, and clone makes a shallow copy.
 * A static type reference lets a JSON reader produce an instance directly.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Objects;
import com.solvolio.sync.SyncItemException;
import com.solvolio.utility.Equivalence;
import com.solvolio.utility.HasEquivalence;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.StringUtility;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanSettings implements HasEquivalence<ReadingPlanSettings>, Cloneable {
    public ReadingPlanSettings() {
    }

    /**
     * When this resourceId is null, only the other resourceId is checked and the remaining fields
     * are ignored. For example, two settings with null ids but different frequencies count as
     * equivalent.
     */
    @Override
    public boolean isEquivalentTo(ReadingPlanSettings other) {
        if (this.resourceId == null) {
            return other.resourceId == null;
        }
        // A non-null resourceId compares all fields.
        return this.resourceId.equals(other.resourceId) &&
                Equivalence.areEquivalent(this.range, other.range) &&
                Equivalence.areEquivalent(this.frequency, other.frequency) &&
                Objects.equal(other.startDate, this.startDate) &&
                Equivalence.areEquivalent(this.timeframe, other.timeframe);
    }

    /**
     * Checks run in order and stop at the first failure: a null or empty resourceId, then
     * range.validate if a range is present, then a missing frequency or frequency.validate, then a
     * missing timeframe or timeframe.validate. startDate is never checked.
     */
    public void validate() throws SyncItemException {
        if (StringUtility.isNullOrEmpty(this.resourceId)) {
            throw new SyncItemException("Reading plan needs a resource ID.");
        }
        if (this.range != null) {
            this.range.validate();
        }
        if (this.frequency == null) {
            throw new SyncItemException("Reading plan needs a frequency.");
        }
        this.frequency.validate();

        if ( this.timeframe == null ) {
            throw new SyncItemException("Reading plan needs a time frame.");
        }
        this.timeframe.validate();
    }

    @Override
    public ReadingPlanSettings clone() {
        return new ReadingPlanSettings(this);
    }

    /**
     * Shallow copy: the clone shares range, frequency and timeframe with the original, so changing
     * one of those objects through the clone also changes it in the source.
     */
    private ReadingPlanSettings(ReadingPlanSettings other) {
        this.resourceId = other.resourceId;
        this.range = other.range;
        this.frequency = other.frequency;
        this.startDate = other.startDate;
        this.timeframe = other.timeframe;
    }

    public static final TypeReference<ReadingPlanSettings> ReadingPlanSettingsTypeReference =
            new TypeReference<ReadingPlanSettings>() {
            };

    @JsonProperty("resourceId")
    public String resourceId;
    @JsonProperty("range")
    public ReadingPlanRange range;
    @JsonProperty("frequency")
    public ReadingPlanFrequency frequency;
    @JsonProperty("startDate")
    public String startDate;
    @JsonProperty("timeframe")
    public ReadingPlanTimeframe timeframe;
}
