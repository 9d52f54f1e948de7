/*
 * One verse record from the verse-of-the-day reply, with its reference, text, files and share
 * links. Lists start empty, so a reply that omits them leaves empty lists.
 */
package com.solvolio.commonlogos.votd;

import com.google.common.collect.Lists;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class VerseOfTheDayDto
{
    public List<String> dates = Lists.newArrayList();
    public String id;
    public String bibleVersion;
    public String text;
    public String language;
    public VerseOfTheDayReferenceDto reference;
    public List<VerseOfTheDayFileDto> files = Lists.newArrayList();
    public List<String> shareUris = Lists.newArrayList();
}
