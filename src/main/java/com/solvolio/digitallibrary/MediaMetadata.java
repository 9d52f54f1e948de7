/*
 * Holds a media article's metadata, built from arrays that native code passes in: null arrays
 * become empty lists, attribute keys and values become a map, and the alternate source rows
 * collapse into one iterable of locations. The getters return the stored lists directly, and
 * getPrimaryTitle and getPrimaryDescription each pick one entry from them.
 */
package com.solvolio.digitallibrary;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.utility.UsedByNative;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@UsedByNative
public final class MediaMetadata
{
    /**
     * mediaAttributesKeys and mediaAttributeValues are parallel arrays; the loop runs over the key
     * array's length, so the values array must be at least that long.
     */
    public MediaMetadata(int articleId,
                         String videoName,
                         String thumbnailName,
                         String[] titles,
                         String[] copyrights,
                         String[] credits,
                         String[] descriptions,
                         String[][] altSourceNameAndLocationPairs,
                         String[] references,
                         String[] mediaAttributesKeys,
                         String[] mediaAttributeValues,
                         int videoLength)
    {
        m_articleId = articleId;
        m_name = videoName;
        m_thumbnailName = thumbnailName;
        m_videoLength = videoLength;

        // The metadata arrays are kept as they are.

        m_titles = (titles != null) ? Arrays.asList(titles) : Collections.<String>emptyList();

        m_copyrights = (copyrights != null) ? Arrays.asList(copyrights) : Collections.<String>emptyList();

        m_credits = (credits != null) ? Arrays.asList(credits) : Collections.<String>emptyList();

        m_descriptions = (descriptions != null) ? Arrays.asList(descriptions) : Collections.<String>emptyList();

        m_references = (references != null) ? Arrays.asList(references) : Collections.<String>emptyList();

        m_mediaAttributes = Maps.newHashMap();

        if (mediaAttributesKeys != null && mediaAttributeValues != null)
        {
            for (int i = 0; i < mediaAttributesKeys.length; i++)
            {
                // Pairs with a null key or value are skipped; a repeated key keeps the later
                // value.
                if (mediaAttributesKeys[i] == null || mediaAttributeValues[i] == null) {
                    continue;
                }
                m_mediaAttributes.put(mediaAttributesKeys[i], mediaAttributeValues[i]);
            }
        }

        // Now the Alternate Sources.
        String currentAlgorithm = null;
        List<String> currentLocationList = null;

        Map<String, List<String>> algorithmNamesToLocations = Maps.newHashMap();

        if (altSourceNameAndLocationPairs != null)
        {
            // Populate the name: [array of locations] map.
            for (int i = 0; i < altSourceNameAndLocationPairs.length; i++)
            {
                // Each row is [name, location]. The current list is reused while consecutive rows
                // share a name and is looked up again when the name changes, so rows a:x, b:y, a:z
                // give a:[x, z] and b:[y].
                if (!altSourceNameAndLocationPairs[i][0].equals(currentAlgorithm))
                {
                    currentAlgorithm = altSourceNameAndLocationPairs[i][0];
                    currentLocationList = algorithmNamesToLocations.get(currentAlgorithm);
                    if (currentLocationList == null)
                    {
                        currentLocationList = Lists.newArrayList();
                        algorithmNamesToLocations.put(currentAlgorithm, currentLocationList);
                    }
                }

                if (currentLocationList != null)
                {
                    currentLocationList.add(altSourceNameAndLocationPairs[i][1]);
                }
            }
        }

        // Only locations are kept and names are dropped. The order of the groups follows HashMap
        // iteration rather than input order, while locations within a group keep their input
        // order.
        m_altSources = Iterables.concat(algorithmNamesToLocations.values());
    }

    public String getName()
    {
        return m_name;
    }

    public int getArticle() {
        return m_articleId;
    }

    public String getThumbnailName() {
        return m_thumbnailName;
    }

    public List<String> getCopyrights() {
        return m_copyrights;
    }

    public List<String> getCredits() {
        return m_credits;
    }

    public List<String> getDescriptions() {
        return m_descriptions;
    }

    public Iterable<String> getAltSources() {
        return m_altSources;
    }

    /**
     * Returns the longest description containing "en-US" in any letter case, or null when none
     * does or the list is empty. A later string replaces the result only if it is strictly longer,
     * so ties keep the first; e.g. "en-US a", "fr", "EN-us abc" yields the third.
     */
    public String getPrimaryDescription() {

        if (getDescriptions().isEmpty()) {
            return null;
        }

        Pattern englishDescriptionFilter = Pattern.compile("en-US", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

        // Pick the longest English description.
        String result = null;

        for (String s : getDescriptions()) {
            // If we don't have a result or it's longer than the current one.
            if (result == null || s.length() > result.length()) {

                // If this matches the filter.
                if (englishDescriptionFilter.matcher(s).find()) {

                    result = s;

                }
            }
        }

        return result;
    }

    public List<String> getReferences() {
        return m_references;
    }

    public List<String> getTitles() {
        return m_titles;
    }

    public int getVideoLength() {
        return m_videoLength;
    }

    public String getPrimaryTitle() {
        // First title or null, with no language filter, unlike getPrimaryDescription.
        return getTitles().isEmpty() ? null : m_titles.get(0);
    }

    /**
     * Returns null for attributes that are unknown or were skipped in the constructor.
     */
    public String getMediaAttribute(String attribute) {
        return m_mediaAttributes.get(attribute);
    }

    private final int m_articleId;

    private final String m_name;
    private final String m_thumbnailName;

    private final int m_videoLength;

    private final List<String> m_titles;
    private final List<String> m_copyrights;
    private final List<String> m_credits;
    private final List<String> m_descriptions;
    private final List<String> m_references;

    private final Map<String, String> m_mediaAttributes;

    /**
     * Guava concat view over the per-name location lists built in the constructor.
     */
    private final Iterable<String> m_altSources;
}
