/*
 * Builds the list of auto-follow groups shown on the group list screen and keeps that list current
 * while the loader is observed. The background load reads the saved auto-follow group ids, fetches
 * each group from the Proclaim service, and pairs it with its local presentation history to get a
 * count and a last-presented date. An observer is registered with the group preference manager for
 * as long as the loader is observed. The two intent action strings must match the ones the list
 * fragment filters on, or its progress display never toggles.
 */
package com.solvolio.commonlogos.proclaim;

import android.content.Context;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.signals.GroupInfo;
import com.solvolio.commonlogos.signals.PresentationInfo;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.ProclaimGroupManager;
import com.solvolio.digitallibrary.web.ProclaimService;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.utility.android.OurAsyncTaskLoader;

import java.util.Collections;
import java.util.List;

/**
 * Loads a {@link java.util.List} of {@link com.solvolio.commonlogos.signals.GroupInfo} from Proclaim and registers to receive live updates
 *
 */
public class AutoFollowGroupsLoader extends OurAsyncTaskLoader<List<GroupInfo>>
{
	public AutoFollowGroupsLoader(Context context)
	{
		super(context);
	}

	/**
	 * Runs off the main thread. Ids the service cannot resolve are skipped, so the result can be
	 * shorter than the id list. If no presentation manager exists, an empty list is returned
	 * before any service is opened.
	 */
	@Override
	public List<GroupInfo> loadInBackgroundCore()
	{
		List<String> groupIds = ProclaimGroupManager.getInstance().getAutoFollowGroupIds();
		List<GroupInfo> groups = Lists.newArrayListWithCapacity(groupIds.size());
		PresentationsManager presentationsManager = CommonLogosServices.getPresentationManager();
		if (presentationsManager == null)
			return Collections.emptyList();
		ProclaimService service = new ProclaimService();
		for (String id : groupIds)
		{
			Group g = service.getGroup(id);
			if (g == null)
				continue;
			groups.add(createGroupInfo(g, presentationsManager));
		}

		// The service is closed only after every group has been fetched, so one connection serves
		// all ids.
		service.close();
		return groups;
	}

	/**
	 * The last presentation date is the start time of the first history entry, and it stays unset
	 * when the history is empty; with three history entries the count is 3.
	 */
	private static GroupInfo createGroupInfo(Group g, PresentationsManager presentationsManager)
	{
		GroupInfo gi = new GroupInfo(String.valueOf(g.groupId), g.name, g.rawLocation);
		List<PresentationInfo> presentations = presentationsManager.getGroupPresentationsHistory(g.name, g.groupId);
		gi.presentationCount = presentations.size();
		if (gi.presentationCount != 0)
			gi.lastPresentationDate = presentations.get(0).getStartTime();
		return gi;
	}

	private ProclaimGroupPreferenceObserver m_observer;

	/**
	 * The null check keeps repeated register calls from adding a second listener to the shared
	 * manager.
	 */
	@Override
	protected void registerObserver()
	{
		super.registerObserver();
		if (m_observer == null)
		{
			m_observer = new ProclaimGroupPreferenceObserver(this);
			ProclaimGroupManager.getInstance().addProclaimGroupPreferenceListener(m_observer);
		}
	}

	/**
	 * The field is cleared so a later registerObserver creates and adds a fresh listener.
	 */
	@Override
	protected void unregisterObserver()
	{
		super.unregisterObserver();
		if (m_observer != null)
		{
			ProclaimGroupManager.getInstance().removeProclaimGroupPreferenceListener(m_observer);
			m_observer = null;
		}
	}

	@Override
	public String getLoadingStartedIntentAction()
	{
		return "AutoFollowGroupsLoader.LOADING_START";
	}
	@Override
	public String getLoadingFinishedIntentAction()
	{
		return "AutoFollowGroupsLoader.LOADING_STOP";
	}
}
