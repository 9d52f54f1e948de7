/*
 * Holds one synced reading as eight string fields, and each field is written to JSON only when it
 * is non-null. Equivalence compares all eight fields with null-tolerant equality. Clone copies
 * every field into a new instance, which is a full copy because strings cannot change.
 * ReadingPlanSessionFromSync relies on this clone to deep-copy its readings.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.solvolio.utility.HasEquivalence;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanSessionReadingFromSync implements HasEquivalence<ReadingPlanSessionReadingFromSync>, Cloneable {
    public ReadingPlanSessionReadingFromSync() {
    }

    /**
     * Objects.equal treats two nulls as equal, so a field that is missing on both sides still
     * matches. The argument other must itself be non-null.
     */
    @Override
    public boolean isEquivalentTo(ReadingPlanSessionReadingFromSync other) {
        return Objects.equal(this.resource, other.resource) &&
                Objects.equal(this.resourceId, other.resourceId) &&
                Objects.equal(this.reference, other.reference) &&
                Objects.equal(this.textRange, other.textRange) &&
                Objects.equal(this.contentsEntry, other.contentsEntry) &&
                Objects.equal(this.contentsEntryEnd, other.contentsEntryEnd) &&
                Objects.equal(this.displayArticle, other.displayArticle) &&
                Objects.equal(this.displayArticleEnd, other.displayArticleEnd);
    }

    @Override
    public ReadingPlanSessionReadingFromSync clone() {
        return new ReadingPlanSessionReadingFromSync(this);
    }

    /**
     * Field-by-field copy used by clone. A field added to this class must also be added here and
     * in isEquivalentTo; otherwise copies and comparisons will ignore it.
     */
    private ReadingPlanSessionReadingFromSync(ReadingPlanSessionReadingFromSync other) {
        this.resource = other.resource;
        this.resourceId = other.resourceId;
        this.reference = other.reference;
        this.textRange = other.textRange;
        this.contentsEntry = other.contentsEntry;
        this.contentsEntryEnd = other.contentsEntryEnd;
        this.displayArticle = other.displayArticle;
        this.displayArticleEnd = other.displayArticleEnd;
    }

    /**
     * NON_NULL leaves a null field out of the serialized JSON instead of writing null. The same
     * rule applies to every field below.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("resource")
    public String resource;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("resourceId")
    public String resourceId;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("reference")
    public String reference;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("textRange")
    public String textRange;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("contentsEntry")
    public String contentsEntry;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("contentsEntryEnd")
    public String contentsEntryEnd;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("displayArticle")
    public String displayArticle;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("displayArticleEnd")
    public String displayArticleEnd;
}
