/*
 * Holds a synced reading plan schedule: an id and a list of sessions, read from the JSON keys "id"
 * and "sessions". Equivalence compares the id and the session list. Clone copies the sessions
 * deeply, so the copy's list can be changed without touching the original.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.Equivalence;
import com.solvolio.utility.HasEquivalence;
import com.solvolio.utility.KeepForProguard;

import java.util.ArrayList;
import java.util.List;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanScheduleFromSync implements HasEquivalence<ReadingPlanScheduleFromSync>, Cloneable {
    public ReadingPlanScheduleFromSync() {
    }

    /**
     * Calls equals on this id, so this.id must be non-null. Sessions are compared through
     * Equivalence.areEquivalent.
     */
    @Override
    public boolean isEquivalentTo(ReadingPlanScheduleFromSync other) {
        return this.id.equals(other.id) &&
                Equivalence.areEquivalent(this.sessions, other.sessions);
    }

    @Override
    public ReadingPlanScheduleFromSync clone() {
        return new ReadingPlanScheduleFromSync(this);
    }

    /**
     * Copies the id reference, since Java strings cannot change. Rebuilds sessions as a new list
     * of cloned entries; a null sessions list stays null.
     */
    private ReadingPlanScheduleFromSync(ReadingPlanScheduleFromSync other) {
        this.id = other.id;
        if (other.sessions != null) {
            this.sessions = new ArrayList<>(other.sessions.size());
            for (ReadingPlanSessionFromSync session : other.sessions) {
                this.sessions.add(session.clone());
            }
        }
    }

    public ReadingPlanScheduleFromSync(String id,
                                       List<ReadingPlanSessionFromSync> sessions) {
        this.id = id;
        this.sessions = sessions;
    }

    @JsonProperty("id")
    public String id;
    @JsonProperty("sessions")
    public List<ReadingPlanSessionFromSync> sessions;
}
