package com.solvolio.commonlogos.devotions;

import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.documents.contracts.readingplan.ReadingInfo;
import com.solvolio.documents.contracts.readingplan.SessionInfo;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.StringUtility;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Summary of a reading plan and its state
 */
public final class ReadingPlanSummary implements IReadingPlanSummary
{
	// Reading plan id
	public String readingPlanId;

	public String title;

	// The id of the plan template
	public String templateId;

	public boolean isScheduled;

	// true if the plan has any sessions
	public boolean isPlanGenerated;

	// true when there is no current session left but a session has been read
	public boolean isPlanCompleted;

	// true for scheduled plans whose current session should already have been read
	public boolean isPlanOverdue;

	public boolean isPlanUpToDate;

	// Index of the last session read, -1 when none
	public int lastReadSessionIndex;

	// Index of the current session to read
	public int currentSessionIndex;

	public int totalSessionCount;

	// The current session to read, might be null
	public SessionInfo currentSession;

	public SessionInfo lastReadSession;

	// Which session indices have already been read
	public Set<Integer> readSessions;

	// Unique resource Ids for the plan
	private Set<String> resourceIds;

	/**
	 * Creates a summary for the given reading plan.
	 * @param readingPlanId the reading plan id, may be null
	 */
	public ReadingPlanSummary(String readingPlanId)
	{
		this.readingPlanId = readingPlanId;
	}

	/**
	 * Constructs a summary from the JSON of the last read session and of the current session.
	 * @param lastReadSessionJSON JSON of the last read session, may be null or empty
	 * @param currentSessionJSON JSON of the current session, may be null or empty
	 */
	public static ReadingPlanSummary createSummary(String lastReadSessionJSON, String currentSessionJSON)
	{
		ReadingPlanSummary newSummary = new ReadingPlanSummary(null);
		if (!StringUtility.isNullOrEmpty(lastReadSessionJSON))
		{
			newSummary.lastReadSession = JsonUtility.fromJson(lastReadSessionJSON, SessionInfo.SessionInfoTypeReference);
		}
		if (!StringUtility.isNullOrEmpty(currentSessionJSON))
		{
			newSummary.currentSession = JsonUtility.fromJson(currentSessionJSON, SessionInfo.SessionInfoTypeReference);
		}
		return newSummary;
	}

	public String getResourceId()
	{
		Set<String> resourceIds = getResourceIds();
		if (resourceIds.size() == 0)
		{
			return null;
		}

		// The set is a hash set, so with several resources the one returned is not predictable.
		return resourceIds.iterator().next();
	}

	public Set<String> getResourceIds()
	{
		// Computed once and cached, so later changes to the current or last-read session are not
		// reflected.
		if (resourceIds == null)
		{
			Set<String> ids = Sets.newHashSet();
			// Ids come from the current session when there is one, otherwise from the last read
			// session; with neither, the result is empty.
			if (currentSession != null)
			{
				for (ReadingInfo r : currentSession.readings)
				{
					ids.add(r.resourceId);
				}
			}
			else if (lastReadSession != null)
			{
				for (ReadingInfo r : lastReadSession.readings)
				{
					ids.add(r.resourceId);
				}
			}
			resourceIds = ids;
		}
		return resourceIds;
	}

	// Calculates the derived status flags from the recorded session data and the current time.
	public void resolveStatisticsFromCurrentData()
	{
		isPlanGenerated = totalSessionCount > 0;
		// Completed means there is no current session left but at least one session was read, so a
		// plan that was never started is not completed.
		isPlanCompleted = (currentSession == null && lastReadSession != null);
		Date now = new Date();
		// Overdue needs a scheduled, generated, unfinished plan whose current session's
		// read-before date has already passed.
		isPlanOverdue = isScheduled && !isPlanCompleted && isPlanGenerated && currentSession != null && currentSession.shouldReadBeforeDate(now);
		// Unscheduled plans always count as up to date; scheduled ones need a current session that
		// is not overdue and is due after now.
		isPlanUpToDate = !isScheduled || (!isPlanOverdue && currentSession != null && currentSession.shouldReadAfterDate(now));
	}

	public void displayCurrentReading()
	{
		// Nothing is shown when there is no current session or it has no readings.
		if (currentSession == null || currentSession.readings == null || currentSession.readings.size() == 0)
		{
			return;
		}

		CommonLogosServices.getReadingPlanManager().displayReading(currentSessionIndex,
			readingPlanId, title, currentSession == lastReadSession);
	}

	public float getPercentCompleted()
	{
		// A plan with no sessions divides by 1 instead of 0, so it reports 0 rather than NaN; for
		// example, 3 read of 12 gives 0.25.
		float percentCompleted = getReadSessionCount() / (float)(totalSessionCount == 0 ? 1 : totalSessionCount);
		return percentCompleted;
	}

	// Number of sessions we've completed
	public int getReadSessionCount()
	{
		return readSessions != null ? readSessions.size() : 0;
	}

	public int getRemainingSessionCount()
	{
		// This can go negative if more indices were read than the total count.
		return totalSessionCount - getReadSessionCount();
	}

	public boolean sessionIsRead(int sessionIndex)
	{
		return readSessions != null && readSessions.contains(sessionIndex);
	}

	public boolean isPlanCompletedBeforeToday()
	{
		return (isPlanCompleted && lastReadSession != null && lastReadSession.shouldReadBeforeDate(new Date()));
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public int getCurrentSessionIndex()
	{
		return currentSessionIndex;
	}

	public void markCurrentReading()
	{
		// An index of -1 means there is no current session, so nothing is marked.
		if (currentSessionIndex != -1)
		{
			CommonLogosServices.getReadingPlanManager().markReadingPlan(readingPlanId, currentSessionIndex);
		}
	}

	public void adjustFromToday()
	{
		CommonLogosServices.getReadingPlanManager().adjustReadingPlanFromToday(readingPlanId);
	}
}
