/*
 * Holds one on-air presentation as plain public fields: its identity, location, group, start time
 * and presentation revision.
 */
package com.solvolio.documents.contracts.proclaim;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.solvolio.utility.StringUtility;

public final class OnAirPresentationDto {
    public String id;
    public String title;
    public double latitude;
    public double longitude;
    public long groupId;
    public String groupName;
    public String startTime;
    public String presentationId;
    public int presentationRevision;
    public boolean hasSignals;

    /**
     * Only the five string fields are checked, so a presentation at latitude 0 and longitude 0
     * with groupId 0 still counts as valid. Any null or empty id, title, startTime, groupName or
     * presentationId makes it invalid.
     */
    public boolean isValid() {
        return !Strings.isNullOrEmpty(id) &&
            !Strings.isNullOrEmpty(title) &&
            !Strings.isNullOrEmpty(startTime) &&
            !Strings.isNullOrEmpty(groupName) &&
            !Strings.isNullOrEmpty(presentationId);
    }

    @Override
    public String toString() {
        // Fields are joined in declaration order with ", ", and hasSignals is left out.
        return StringUtility.join(
            Lists.<Object>newArrayList(id, title, latitude, longitude, groupId,
                    groupName, startTime, presentationId, presentationRevision),
            ", ");
    }

}
