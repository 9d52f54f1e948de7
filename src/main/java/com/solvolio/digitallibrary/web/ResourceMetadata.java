/*
 * Data holder for the metadata of a viewable resource: public fields only and no methods, so other
 * code fills and reads it directly.
 */
package com.solvolio.digitallibrary.web;

import com.solvolio.utility.KeepForProguard;

import java.net.URI;
import java.util.Map;

/**
 * Represents information about a resource that can be viewed.
 */
@KeepForProguard
@SuppressWarnings("UnusedDeclaration")
public class ResourceMetadata {
    public String resourceId;
    public LanguageSpecificString[] abbreviatedTitles;
    public String category;
    public LanguageSpecificString[] titles;
    public String version;
    public String metadataLanguage;
    public LanguageSpecificXml[] descriptions;
    public String[] authors;
    public QualifiedString[] alternateIds;
    public String[] languages;
    public URI resourceFileUrl;
    public URI buyLink;
    /**
     * These plain int fields default to 0 when nothing sets them, unlike the boxed fields further
     * down.
     */
    public int addedUtc;
    public int lastUpdatedUtc;
    public String copyright;
    public String extendedCopyright;
    public String series;
    public String electronicPublicationDate;
    public String publicationDate;
    public String resourceType;
    public String[] publishers;
    public QualifiedString[] subjects;
    public String[] traits;
    public ImageLink[] coverImages;
    public MilestoneIndex[] milestoneIndexes;
    public String expiration;
    public String[] supportedPlatforms;
	public String[] communityTags;
	/**
	 * Boxed Double and Boolean can stay null, so an absent rating or preview flag remains distinct
	 * from 0 or false.
	 */
	public Double communityRating;
	public Boolean resourcePreview;
	public String[] referenceSupersets;
	public Map<String, String> citationFields;

	/**
	 * Version of the bundle resource associated with this resource, or null if there is none.
	 */
	public Integer bundleVersion;
}
