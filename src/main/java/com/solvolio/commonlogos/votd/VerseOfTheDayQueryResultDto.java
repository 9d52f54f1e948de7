/*
 * Top-level shape of a verse query reply, holding matching verses, empty by default.
 */
package com.solvolio.commonlogos.votd;

import com.google.common.collect.Lists;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class VerseOfTheDayQueryResultDto
{
    public List<VerseOfTheDayDto> items = Lists.newArrayList();
}
