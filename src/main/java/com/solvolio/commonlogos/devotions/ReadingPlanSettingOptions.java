/*
 * Holds the groups and reading plan templates offered as choices for reading plan settings; the
 * getters hand back the stored list references themselves, so callers share and can change the
 * same lists.
 */
package com.solvolio.commonlogos.devotions;

import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate;
import com.solvolio.utility.AlphanumComparator;

import java.util.Comparator;
import java.util.List;

/**
 * Encapsulates the possible options to choose from for each reading plan setting
 */
public final class ReadingPlanSettingOptions
{
	private List<Group> m_availableGroups;
	private List<ReadingPlanTemplate> m_availableTemplates;

	public List<Group> getAvailableGroups()
	{
		return m_availableGroups;
	}

	public List<ReadingPlanTemplate> getAvailableTemplates()
	{
		return m_availableTemplates;
	}

	private static final Comparator<String> ALPHANUM_COMPARATOR = new AlphanumComparator();
}
