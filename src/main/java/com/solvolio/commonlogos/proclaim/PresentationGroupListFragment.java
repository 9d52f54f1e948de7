/*
 * Lists the user's auto-follow groups with a footer row for adding a group, and reports taps to
 * the parent fragment, which must implement PresentationGroupListener. Data comes from an
 * AutoFollowGroupsLoader under loader id 2. The loader's start and stop broadcasts, received only
 * between onResume and onPause, switch between the progress bar and the list. A network monitor,
 * active over the same span, shows an offline view when the connection drops. When the connection
 * comes back, it restarts the loader so the list is fetched again.
 */
package com.solvolio.commonlogos.proclaim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.signals.GroupInfo;
import com.solvolio.utility.android.NetworkConnectivityMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PresentationGroupListFragment extends ListFragment
{
	private GroupAdapter m_adapter;
	private View m_progressBar;
	private NetworkConnectivityMonitor m_networkConnectivityMonitor;
	private View m_offlineView;
	private PresentationGroupListener m_listener;

	private final LoaderManager.LoaderCallbacks<List<GroupInfo>> m_loaderCallbacks = new LoaderManager.LoaderCallbacks<List<GroupInfo>>()
	{
		@Override
		public Loader<List<GroupInfo>> onCreateLoader(int id, Bundle args)
		{
			return new AutoFollowGroupsLoader(getActivity());
		}

		@Override
		public void onLoaderReset(Loader<List<GroupInfo>> loader)
		{
			m_adapter.clear();
		}

		// Replaces the adapter contents with the new result and shows the list in place of the
		// progress bar. This is what reveals the list after the first load.
		@Override
		public void onLoadFinished(Loader<List<GroupInfo>> loader, List<GroupInfo> data)
		{
			m_adapter.clear();
			for (GroupInfo item : data)
			{
				m_adapter.add(item);
			}
			m_progressBar.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
	};
	private final AdapterView.OnItemClickListener m_groupItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			// The footer counts in the list view's item count, so the last position is always the
			// add-group footer. With two groups, position 2 opens the search. Every other position
			// maps directly to the adapter, because the list has no header views.
			if (position == parent.getCount() - 1)
			{
				m_listener.onGroupSearchSelected();
			}
			else
			{
				m_listener.onGroupSelected(m_adapter.getItem(position).groupId, m_adapter.getItem(position).name);
			}
		}
	};
	private BroadcastReceiver m_receiver;

	public static PresentationGroupListFragment newInstance()
	{
		return new PresentationGroupListFragment();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		m_listener = (PresentationGroupListener)getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.presentation_group_list_fragment, null);
		m_progressBar = view.findViewById(R.id.progressBar);
		m_offlineView = view.findViewById(R.id.offline_view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The footer is added before setListAdapter, the order older ListView versions require
		// when footers are used.
		View footer = View.inflate(getActivity(), R.layout.presentation_add_group_footer, null);
		((TextView)footer.findViewById(R.id.title)).setText(R.string.add_group);
		getListView().addFooterView(footer);
		setListAdapter(m_adapter = new GroupAdapter(getActivity()));
		getListView().setOnItemClickListener(m_groupItemClickListener);
		// The list stays hidden behind the progress bar until the first load finishes.
		getListView().setVisibility(View.GONE);
		m_progressBar.setVisibility(View.VISIBLE);
		// The id 2 must match the one used by restartLoader, so that a reconnect replaces this
		// same loader.
		getLoaderManager().initLoader(2, null, m_loaderCallbacks);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// These action strings must equal the ones AutoFollowGroupsLoader returns for its start
		// and finish intents.
		IntentFilter intents = new IntentFilter();
		intents.addAction("AutoFollowGroupsLoader.LOADING_START");
		intents.addAction("AutoFollowGroupsLoader.LOADING_STOP");
		m_receiver = createBroadcastReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(m_receiver, intents);
		m_networkConnectivityMonitor = new NetworkConnectivityMonitor(getActivity());
		m_networkConnectivityMonitor.startMonitoring(m_onNetworkConnectionChanged);
		// Show the offline view when there is no connection
		if (m_networkConnectivityMonitor.isConnected() == false)
			updateUIWithConnectionStatus(false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(m_receiver);
		// Clearing the field lets onReceive drop any broadcast that arrives after unregistering.
		m_receiver = null;
		m_networkConnectivityMonitor.stopMonitoring();
	}

	/**
	 * Going online restarts the loader to fetch fresh data. Going offline only swaps the list for
	 * the offline view, and adapter contents are kept.
	 */
	private void updateUIWithConnectionStatus(boolean connected)
	{
		if (connected)
		{
			m_progressBar.setVisibility(View.GONE);
			m_offlineView.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			getLoaderManager().restartLoader(2, null, m_loaderCallbacks);
		}
		else
		{
			getListView().setVisibility(View.GONE);
			m_offlineView.setVisibility(View.VISIBLE);
		}
	}

	private final NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener m_onNetworkConnectionChanged = new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener()
	{
		@Override
		public void onNetworkConnectivityChanged(boolean wasConnected, boolean isConnected, boolean wasWifi, boolean isWifi)
		{
			// Wi-Fi changes with no change in connectivity are ignored, so switching networks does
			// not trigger a reload.
			if (isConnected != wasConnected)
				updateUIWithConnectionStatus(isConnected);
		}
	};

	private BroadcastReceiver createBroadcastReceiver()
	{
		return new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Ignore late broadcasts when the fragment is paused
				if (m_receiver == null)
					return;

				if ("AutoFollowGroupsLoader.LOADING_START".equals(intent.getAction()))
				{
					getListView().setVisibility(View.GONE);
					m_progressBar.setVisibility(View.VISIBLE);
				}
				else if ("AutoFollowGroupsLoader.LOADING_STOP".equals(intent.getAction()))
				{
					getListView().setVisibility(View.VISIBLE);
					m_progressBar.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * The subtitle reads "last date · N presentations", or just the count when the group has no
	 * history. The count wording comes from a plural resource, so 1 and 5 can use different forms.
	 */
	private class GroupAdapter extends ArrayAdapter<GroupInfo>
	{
		private final SimpleDateFormat m_formatter = new SimpleDateFormat("MMM d", Locale.US);

		public GroupAdapter(Context context)
		{
			super(context, R.layout.presentation_group_list_item);
		}

		private class ViewHolder
		{
			TextView title;
			TextView subtitle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.presentation_group_list_item, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.title = convertView.findViewById(R.id.title);
				holder.subtitle = convertView.findViewById(R.id.subtitle);
				convertView.setTag(holder);
			}
			GroupInfo item = getItem(position);
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.title.setText(item.name);
			StringBuilder sb = new StringBuilder();
			Date lastPresentationDate = item.lastPresentationDate;
			if (lastPresentationDate != null)
			{
				sb.append(m_formatter.format(lastPresentationDate));
				sb.append(' ').append('\u00B7').append(' ');
			}
			sb.append(getResources().getQuantityString(R.plurals.presentations, item.presentationCount, item.presentationCount));
			holder.subtitle.setText(sb.toString());
			return convertView;
		}
	}
}
