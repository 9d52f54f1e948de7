/*
 * Holds a devotion item's completion date, mod value and deletion flag for JSON, and omits unset
 * values from the output.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonInclude;

public final class DevotionItemDto {
    /**
     * The setter's name differs from the field, but it writes lastDateCompleted.
     */
    public void setLastDayCompleted(String lastDateCompleted) {
        this.lastDateCompleted = lastDateCompleted;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String lastDateCompleted;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String mod;

    /**
     * NON_DEFAULT drops del from the JSON while it is false, so only true is written.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public boolean del;
}
