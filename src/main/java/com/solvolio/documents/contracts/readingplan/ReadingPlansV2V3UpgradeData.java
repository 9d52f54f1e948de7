/*
 * JSON mapping of a batch of reading plan sync items, read from "plans", together with a
 * "totalCount" value.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
@SuppressWarnings("unused")
public class ReadingPlansV2V3UpgradeData {
    @JsonProperty("plans")
    public List<ReadingPlanSyncItem> plans;
    @JsonProperty("totalCount")
    public int totalCount;
}
