/*
 * Verse reference from the service; VotdClient hands out its value as the reference.
 */
package com.solvolio.commonlogos.votd;

import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public class VerseOfTheDayReferenceDto
{
    public String value;
    public String text;
}
