/*
 * Each constant carries a fixed PascalCase string that getUriParameterValue returns. The enum has
 * no lookup from that string back to a constant.
 */
package com.solvolio.documents.contracts.accounts;

public enum GroupKind
{
    GENERAL("General"),
    DENOMINATION("Denomination"),
    CHURCH("Church"),
    SMALL_GROUP("SmallGroup"),
    YOUTH_GROUP("YouthGroup"),
    WORSHIP_TEAM("WorshipTeam"),
    PRESENTATION_TEAM("PresentationTeam"),
    LEADERSHIP_GROUP("LeadershipGroup"),
    COMMITTEE("Committee"),
    SCHOOL("School"),
    CLASS("Class"),
    ORGANIZATION("Organization"),
    MINISTRY_ORGANIZATION("MinistryOrganization"),
    CLUB("Club"),
    DISCUSSION_TOPIC("DiscussionTopic"),
    PERICOPES("Pericopes"),
    NOTABLE_PERSON("NotablePerson"),
    AUTHOR("Author"),
    PASTOR("Pastor"),
    BAND("Band"),
    BOOK_READING("BookReading"),
    BIBLE_READING("BibleReading"),
    SPORTS_TEAM("SportsTeam"),
    SPECIAL_INTEREST("SpecialInterest"),
    FAMILY("Family"),
    MISSIONARY("Missionary"),
    RADIO_STATION("RadioStation"),
    PROCLAIM("Proclaim");

    /**
     * Set once per constant by the constructor. For example, SMALL_GROUP holds SmallGroup, which
     * differs from both name() and toString().
     */
    private final String m_uriParameterValue;

    public String getUriParameterValue() { return m_uriParameterValue; }

    /**
     * Enum constructors are implicitly private, so only the constants above exist.
     */
    GroupKind(String uriParameterValue) { m_uriParameterValue = uriParameterValue; }
}
