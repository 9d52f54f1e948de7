/*
 * Describes how long a reading plan runs: a mode plus either a number or a date, mapped to JSON.
 * validate checks that the field required by the mode is present.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.solvolio.sync.SyncItemException;
import com.solvolio.utility.HasEquivalence;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanTimeframe implements HasEquivalence<ReadingPlanTimeframe> {
    /**
     * All three fields are compared with null-tolerant equality. The argument other must be
     * non-null.
     */
    @Override
    public boolean isEquivalentTo(ReadingPlanTimeframe other) {
        // Mode may be null.
        return Objects.equal(this.mode, other.mode) &&
                Objects.equal(other.number, this.number) &&
                Objects.equal(other.date, this.date);
    }

    /**
     * Weeks, Sessions and Verses require number, and SpecificDate requires date. OneYear,
     * SixMonths and a null mode pass with neither field. For example, Weeks with number 12 passes,
     * but Weeks with no number throws.
     */
    public void validate() throws SyncItemException {
        ReadingPlanTimeframeMode mode = this.mode;
        if ((mode == ReadingPlanTimeframeMode.Weeks
                || mode == ReadingPlanTimeframeMode.Sessions
                || mode == ReadingPlanTimeframeMode.Verses)
                && this.number == null) {
            throw new SyncItemException("Number must be specified for weeks, sessions, and verses timeline modes.");
        } else if (mode == ReadingPlanTimeframeMode.SpecificDate && this.date == null) {
            throw new SyncItemException("Date must be specified for Specific Date timeline mode.");
        }
    }

    @JsonProperty("number")
    public Integer number;
    @JsonProperty("date")
    public String date;
    @JsonProperty("mode")
    public ReadingPlanTimeframeMode mode;
}
