package com.solvolio.digitallibrary.web;

import java.util.EnumSet;

/**
 * The desired relationship for which to retrieve communities.
 */
public enum SearchableRelationship
{
    /**
     * The requested relationship for which to retrieve a user's communities is admin.
     */
    ADMIN("Admin"),

    /**
     * The requested relationship for which to retrieve a user's communities is moderator.
     */
    MODERATOR("Moderator"),

    /**
     * The requested relationship for which to retrieve a user's communities is member.
     */
    MEMBER("Member"),

    /**
     * The requested relationship for which to retrieve a user's communities is follower.
     */
    FOLLOWER("Follower"),

    /**
     * The requested relationship for which to retrieve a user's communities is observer.
     */
    OBSERVER("Observer"),

    /**
     * The requested relationship for which to retrieve a user's communities is invited.
     */
    INVITED("Invited"),

    /**
     * The requested relationship for which to retrieve a user's communities is requested.
     */
    REQUESTED("Requested"),

    /**
     * The requested relationship for which to retrieve a user's communities is banned.
     */
    BANNED("Banned"),

    /**
     * The requested relationship for which to retrieve a user's communities is any relationship.
     */
    ANY("Any"),

    /**
     * The requested relationship for which to retrieve a user's communities is no relationship.
     */
    NONE("None");

    /**
     * Gets the set of searchable relationships (e.g. members) that connote a joined community.
     *
     * @return the set of joined relationships
     */
    public static EnumSet<SearchableRelationship> joinedRelationships()
    {
        // A new set is built on each call, so callers may change it. INVITED, REQUESTED, BANNED,
        // ANY and NONE are not counted as joined.
        return EnumSet.of(ADMIN, MODERATOR, MEMBER, FOLLOWER, OBSERVER);
    }

    /**
     * The uri parameter value.
     */
    private final String m_uriParameterValue;

    /**
     * Gets the property value to use in the uri.
     *
     * @return The uri parameter value.
     */
    public String getUriParameterValue()
    {
        // This is the exact text sent in the uri. It is cased differently from the constant name,
        // for example "Admin" for ADMIN.
        return m_uriParameterValue;
    }

    /**
     * Constructor.
     *
     * @param uriParameterValue The uri parameter value.
     */
    SearchableRelationship(String uriParameterValue)
    {
        this.m_uriParameterValue = uriParameterValue;
    }
}
