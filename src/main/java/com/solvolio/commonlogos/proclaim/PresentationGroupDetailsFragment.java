/*
 * Shows one presentation group: its name, a button to ignore the group, and a sectioned list of
 * the group's presentations. The group id and name come from fragment arguments. The parent
 * fragment must implement PresentationSelectedListener, because it is cast to that type on attach
 * and receives both the ignore action and presentation taps. On view creation, the group's history
 * is split into presentations that are on air now and older ones, and each set becomes a section
 * only when it has entries.
 */
package com.solvolio.commonlogos.proclaim;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.signals.OnAirPresentationInfo;
import com.solvolio.commonlogos.signals.PresentationInfo;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.ProclaimGroupManager;
import com.solvolio.utility.android.view.SectionedListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Displays information about a presentation group, including Active presentations and historical ones
 */
public class PresentationGroupDetailsFragment extends Fragment
{
	private PresentationAdapter m_recentPresentationsAdapter;
	private PresentationAdapter m_activePresentationsAdapter;
	private SectionedListAdapter m_adapter;
	private ListView m_presentationsList;
	private PresentationSelectedListener m_listener;
	private long m_groupId;
	private String m_groupName;
	private PresentationsManager m_presentationManager;

	private enum PresentationKind
	{
		ACTIVE,
		RECENT

	}

	/**
	 * The id is passed as a string but must hold a decimal long, because onCreate parses it with
	 * Long.parseLong, which throws NumberFormatException otherwise.
	 */
	public static PresentationGroupDetailsFragment newInstance(String groupId, String groupName)
	{
		Bundle args = new Bundle();
		args.putString("groupId", groupId);
		args.putString("groupName", groupName);

		PresentationGroupDetailsFragment fragment = new PresentationGroupDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_groupId = Long.parseLong(getArguments().getString("groupId"));
		m_groupName = getArguments().getString("groupName");
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The parent fragment, not the activity, is the callback target. A parent that does not
		// implement the interface causes a ClassCastException here.
		m_listener = (PresentationSelectedListener)getParentFragment();
		m_presentationManager = CommonLogosServices.getPresentationManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.presentation_group_details_fragment, null);
		TextView groupNameView = view.findViewById(R.id.presentation_group_name);
		groupNameView.setText(m_groupName);
		view.findViewById(R.id.ignore_group_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The id is stored back in its string form. The listener is then told to close
				// these details, since the group is now ignored.
				ProclaimGroupManager.getInstance().addIgnoredGroupId(String.valueOf(m_groupId));
				m_listener.onGroupDetailsClosed();
			}
		});
		TextView emptyTextView = new TextView(getActivity());
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setText(R.string.no_recent_presentations);
		// The sectioned adapter is the list's adapter, and the two per-kind adapters are added to
		// it as sections by update.
		m_adapter = new SectionedListAdapter(getActivity(), R.layout.prayers_sectioned_list_header);
		m_activePresentationsAdapter = new PresentationAdapter(getActivity(), PresentationKind.ACTIVE);
		m_recentPresentationsAdapter = new PresentationAdapter(getActivity(), PresentationKind.RECENT);
		m_presentationsList = view.findViewById(R.id.presentation_list);
		m_presentationsList.setEmptyView(emptyTextView);
		m_presentationsList.setAdapter(m_adapter);
		m_presentationsList.setOnItemClickListener(createPresentationItemClickListener());
		// The list is filled once, during view creation.
		update();
		return view;
	}

	/**
	 * All three adapters are cleared before refilling, so calling this again does not duplicate
	 * rows.
	 */
	private void update()
	{
		List<PresentationInfo> presentations = m_presentationManager.getGroupPresentationsHistory(m_groupName, m_groupId);
		List<PresentationInfo> activePresentations = Lists.newArrayList();
		for (OnAirPresentationInfo presentation : m_presentationManager.getAvailablePresentations())
			activePresentations.add(presentation.getPresentation());

		m_adapter.clear();
		m_activePresentationsAdapter.clear();
		m_recentPresentationsAdapter.clear();
		for (PresentationInfo presentation : presentations)
		{
			// Matching uses List.contains, so a history entry counts as active only when
			// PresentationInfo.equals matches it to an on-air entry.
			if (activePresentations.contains(presentation))
				m_activePresentationsAdapter.add(presentation);
			else
				m_recentPresentationsAdapter.add(presentation);
		}
		// Section 0 is active and section 1 is recent. Empty kinds get no header, so a group with
		// only past presentations shows just the recent section.
		if (m_activePresentationsAdapter.getCount() != 0)
			m_adapter.addSection(0, getString(R.string.active_presentations), m_activePresentationsAdapter);
		if (m_recentPresentationsAdapter.getCount() != 0)
			m_adapter.addSection(1, getString(R.string.presentations_recent_presentations), m_recentPresentationsAdapter);
	}

	private AdapterView.OnItemClickListener createPresentationItemClickListener()
	{
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions come from the sectioned adapter, whose section headers are not
				// PresentationInfo. The instanceof test lets taps on headers do nothing.
				Object item = m_adapter.getItem(position);
				if (item instanceof PresentationInfo)
				{
					PresentationInfo presentation = (PresentationInfo)item;
					m_listener.onPresentationSelected(presentation.getId(), presentation.getRevision());
				}
			}
		};
	}

	/**
	 * The same adapter class serves both sections. The kind decides whether the subtitle carries a
	 * date.
	 */
	private static class PresentationAdapter extends ArrayAdapter<PresentationInfo>
	{
		private final PresentationKind m_presentationKind;
		private class ViewHolder
		{
			TextView title;
			TextView subtitle;
		}

		/**
		 * Locale.US fixes the month abbreviation to English regardless of the device locale. The
		 * pattern gives a short month and a day of the month.
		 */
		private final SimpleDateFormat m_formatter = new SimpleDateFormat("MMM d", Locale.US);

		public PresentationAdapter(Context context, PresentationKind presentationKind)
		{
			super(context, R.layout.presentation_group_list_item);
			m_presentationKind = presentationKind;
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
			PresentationInfo item = getItem(position);
			ViewHolder holder = (ViewHolder)convertView.getTag();
			holder.title.setText(item.getTitle());
			String groupName = item.getGroupName();
			String subtitle;
			// Recent rows read "date · group name". Active rows show only the group name, because
			// they are on air now.
			if (m_presentationKind == PresentationKind.RECENT)
			{
				Date startTime = item.getStartTime();
				subtitle = m_formatter.format(startTime) + " \u00B7 " + groupName;
			}
			else
			{
				subtitle = groupName;
			}
			holder.subtitle.setText(subtitle);
			return convertView;
		}
	}
}
