/*
 * Jackson data holder for a group's full record, including its nested AvailableActionsDto
 * permissions, counts, coordinates and descriptive text. Dates stay raw strings, and nothing here
 * parses them.
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class Group
{
    @JsonProperty("availableActions")
    public AvailableActionsDto availableActions;

    @JsonProperty("avatarUrl")
    public String avatarUrl;

    @JsonProperty("avatarUrlLarge")
    public String avatarUrlLarge;

    @JsonProperty("createdByUserId")
    public String createdByUserId;

    @JsonProperty("dateCreated")
    public String dateCreated;

    @JsonProperty("dateModified")
    public String dateModified;

    @JsonProperty("description")
    public String description;

    /**
     * Boxed so that an absent count reads as null, while groupId below is a primitive int and
     * becomes 0 when missing.
     */
    @JsonProperty("followerCount")
    public Integer followerCount;

    @JsonProperty("groupId")
    public int groupId;

    @JsonProperty("isPinned")
    public boolean isPinned;

    @JsonProperty("kind")
    public String kind;

    /**
     * Boxed Double, so a group without coordinates keeps null here rather than 0.0.
     */
    @JsonProperty("latitude")
    public Double latitude;

    @JsonProperty("longitude")
    public Double longitude;

    @JsonProperty("memberCount")
    public Integer memberCount;

    @JsonProperty("membership")
    public List<String> membership;

    @JsonProperty("name")
    public String name;

    @JsonProperty("privacy")
    public String privacy;

    @JsonProperty("rawLocation")
    public String rawLocation;

    @JsonProperty("searchName")
    public String searchName;

    @JsonProperty("token")
    public String token;

    @Override
    public String toString()
    {
        // Reports only the id, name and creation date and leaves all other fields out.
        return "Group[groupId=" + groupId + ", name=" + name + ", dateCreated=" + dateCreated + "]";
    }
}
