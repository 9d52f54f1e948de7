/*
 * Background loader that makes one AccountService request for GroupKind.PROCLAIM groups around a
 * location and returns them as the loader result. OurAsyncTaskLoader calls loadInBackgroundCore
 * and uses the two action strings around the load. The location is fixed at construction, so a new
 * location needs a new loader.
 */
package com.solvolio.commonlogos.signals;

import android.content.Context;
import android.location.Location;

import com.solvolio.digitallibrary.web.AccountService;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.documents.contracts.accounts.GroupKind;
import com.solvolio.documents.contracts.accounts.GroupResults;
import com.solvolio.utility.android.OurAsyncTaskLoader;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Loads the Proclaim groups near a location; without a location, or when the lookup fails, the
 * list is empty.
 */
public class NearbyGroupsLoader extends OurAsyncTaskLoader<List<Group>>
{
	/**
	 * Sent with the single getGroups request; the loader makes no further requests, so its list is
	 * whatever that one call returns.
	 */
	private static final int MAX_GROUPS = 50;

	private final Location m_location;

	public NearbyGroupsLoader(Context context, Location location)
	{
		super(context);
		m_location = location;
	}

	@Override
	public List<Group> loadInBackgroundCore()
	{
		// A null location skips the service call entirely.
		if (m_location == null)
			return Collections.emptyList();

		AccountService accountService = new AccountService();
		GroupResults results = accountService.getGroups(null, null, null, null, 0, MAX_GROUPS, null, m_location,
				EnumSet.of(GroupKind.PROCLAIM));
		accountService.close();

		// A null response and a null groups list both become an empty list, so a completed load
		// hands callers a list rather than null.
		return results != null && results.groups != null ? results.groups : Collections.<Group>emptyList();
	}

	@Override
	public String getLoadingStartedIntentAction()
	{
		// These must match the actions PresentationNearbyGroupsFragment filters on.
		return "NearbyGroupsLoader.LOADING_START";
	}

	@Override
	public String getLoadingFinishedIntentAction()
	{
		return "NearbyGroupsLoader.LOADING_STOP";
	}
}
