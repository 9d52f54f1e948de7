/*
 * Maps each resource category to a dotted type-name string and back again. toString returns that
 * string, and getByTypeName looks a constant up from it by exact match. The public EnumSets group
 * constants so callers can test membership in the Bible, dictionary and media categories.
 */
package com.solvolio.digitallibrary;

import java.util.EnumSet;

/**
 * This defines the common/base resource type.
 */
public enum CommonResourceType {
	/**
	 * Names form dotted hierarchies, for example "text.monograph.bible" under "text.monograph",
	 * but lookup compares whole strings only, so no prefix matching takes place.
	 */
	AncientManuscript("text.monograph.ancient-manuscript"),
	AncientManuscriptTranslation(
			"text.monograph.ancient-manuscript.translation"),
	Autobiography("text.monograph.autobiography"), 
	Bible("text.monograph.bible"), 
	BibleCommentary("text.monograph.commentary.bible"), 
	BibleLectionary("text.monograph.lectionary.bible"), 
	BibleNotes("text.monograph.notes.bible"), 
	BibleStudy("text.monograph.bible-study"), 
	BiblicalTheology("text.monograph.biblical-theology"),
	Bibliography("text.monograph.bibliography"), 
	Biography("text.monograph.biography"),
	Catechism("text.monograph.catechism"), 
	ChurchHistory("text.monograph.church-history"),
	CollectedWork("text.monograph.collected-work"),
	ConfessionalDocument("text.monograph.confessional-document"), 
	CourseWareMedia("lbx.media.courseware"), 
	CourseWareText("text.monograph.courseware"), 
	Curriculum("text.monograph.curriculum"),
	DailyDevotional("lbx.calendar-devotional"), 
	Devotional("text.monograph.devotional"), 
	Dictionary("text.monograph.dictionary"),
	EditedVolume("text.monograph.edited-volume"), 
	Encyclopedia("text.monograph.encyclopedia"),
	Festschrift("text.monograph.festschrift"), 
	Grammar("text.monograph.grammar"),
	Handbook("text.monograph.handbook"), 
	Hymnal("text.monograph.hymnal"), 
	Journal("text.serial.journal"),
	Illustrations("text.monograph.illustrations"), 
	Lectionary("text.monograph.lectionary"),
	Lecture("text.monograph.lecture"), 
	Letters("text.monograph.letters"), 
	Lexicon("text.monograph.lexicon"),
	Magazine("text.serial.magazine"), 
	Media("lbx.media"), 
	Monograph("text.monograph"), 
	MonographSeries("text.monograph.monographic-series"),
	NewTestamentIntroduction("text.monograph.introduction.new-testament"), 
	NewTestamentSurvey("text.monograph.survey.new-testament"),
	OldTestamentIntroduction("text.monograph.introduction.old-testament"), 
	OldTestamentSurvey("text.monograph.survey.old-testament"),
	PersonalJournal("text.monograph.personal-journal"), 
	Poetry("text.monograph.poetry"),
	Prayers("text.monograph.prayers"), 
	Quotations("text.monograph.quotations"),
	SermonOutlines("text.monograph.sermon-outlines"), 
	Sermons("text.monograph.sermons"),
	StudyBible("text.monograph.study.bible"), 
	StudyGuide("text.monograph.study-guide"), 
	Survey("text.monograph.survey"),
	SystematicTheology("text.monograph.systematic-theology"), 
	Workbook("text.monograph.workbook");

	/**
	 * Holds every constant; getByTypeName scans it in declaration order.
	 */
	public static final EnumSet<CommonResourceType> ALL_TYPES = EnumSet
			.allOf(CommonResourceType.class);

	/**
	 * Four constants that membership checks treat as Bible-like resources.
	 */
	public static final EnumSet<CommonResourceType> BIBLE_TYPES = EnumSet.of(
            Bible,
            BibleCommentary,
            BibleNotes,
            StudyBible);

	/**
	 * Reference-work constants grouped for membership checks.
	 */
	public static final EnumSet<CommonResourceType> DICTIONARY_TYPES = EnumSet
            .of(Dictionary,
                    Encyclopedia,
                    Lexicon);

	/**
	 * The two constants whose names fall under "lbx.media".
	 */
	public static final EnumSet<CommonResourceType> MEDIA_TYPES = EnumSet.of(Media, CourseWareMedia);

    /**
     * Linear, case-sensitive scan: "text.serial.journal" returns Journal, while
     * "Text.Serial.Journal", an unknown name or null returns null, since equals(null) is false for
     * every constant.
     */
    public static CommonResourceType getByTypeName(String resourceTypeName) {

        for (CommonResourceType type : ALL_TYPES) {
            if (type.m_typeName.equals(resourceTypeName))
                return type;
        }

        return null;
    }

	CommonResourceType(String typeName) {
		m_typeName = typeName;
	}

	/**
	 * Returns the type name rather than the constant name, so Journal prints as
	 * "text.serial.journal" and passing that result to getByTypeName gives Journal back; name()
	 * still returns "Journal".
	 */
	@Override
	public String toString() {
		return m_typeName;
	}

	private final String m_typeName;
}
