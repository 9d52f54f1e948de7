/*
 * Holds one synced session: its title, its date and its readings, grouped as a list of lists and
 * mapped to JSON. Equivalence looks at the date and the readings but not the title. Clone copies
 * all three fields and deep-copies each inner readings list entry by entry. The static type
 * reference lets a JSON reader produce a whole list of these sessions in one call.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Objects;
import com.solvolio.utility.Equivalence;
import com.solvolio.utility.HasEquivalence;
import com.solvolio.utility.KeepForProguard;

import java.util.ArrayList;
import java.util.List;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanSessionFromSync implements HasEquivalence<ReadingPlanSessionFromSync>, Cloneable {
    public ReadingPlanSessionFromSync() {
    }

    /**
     * Returns false for a null other or for differing dates. When both readings lists are
     * non-null, the outer lists must have the same size and each pair of inner lists must pass
     * Equivalence.areEquivalent. Otherwise both readings must be null; for example, null against
     * an empty list gives false.
     */
    @Override
    public boolean isEquivalentTo(ReadingPlanSessionFromSync other) {
        if (other == null) {
            return false;
        }
        if (!Objects.equal(other.date, this.date)) {
            return false;
        }
        if (this.readings != null && other.readings != null) {
            if (this.readings.size() != other.readings.size()) {
                return false;
            }
            for (int i = 0; i < this.readings.size(); ++i) {
                if (!Equivalence.areEquivalent(this.readings.get(i), other.readings.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return this.readings == other.readings;
    }

    @Override
    public ReadingPlanSessionFromSync clone() {
        return new ReadingPlanSessionFromSync(this);
    }

    /**
     * Copy of title and date, with a deep copy of readings.
     */
    private ReadingPlanSessionFromSync(ReadingPlanSessionFromSync other) {
        this.title = other.title;
        this.date = other.date;
        if (other.readings != null) {
            this.readings = new ArrayList<>(other.readings.size());
            for (List<ReadingPlanSessionReadingFromSync> reading : other.readings) {
                this.readings.add(cloneReadings(reading));
            }
        }
    }

    /**
     * Expects a non-null list with non-null entries. Each entry is cloned into a new ArrayList, so
     * the copy shares no list or entry with the source.
     */
    private List<ReadingPlanSessionReadingFromSync> cloneReadings(List<ReadingPlanSessionReadingFromSync> other) {
        List<ReadingPlanSessionReadingFromSync> cloned = new ArrayList<>();
        for (ReadingPlanSessionReadingFromSync entry : other) {
            cloned.add(entry.clone());
        }
        return cloned;
    }

    public static TypeReference<List<ReadingPlanSessionFromSync>> ReadingPlanSessionsTypeReference =
            new TypeReference<List<ReadingPlanSessionFromSync>>() {
            };

    @JsonProperty("title")
    public String title;
    @JsonProperty("date")
    public String date;
    @JsonProperty("readings")
    public List<List<ReadingPlanSessionReadingFromSync>> readings;
}
