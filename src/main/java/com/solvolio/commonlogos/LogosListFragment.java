/*
 * Base dialog fragment that shows a list and can hide it behind a sign-in prompt. Subclasses
 * supply the adapter, click listener, empty-view text, an optional header and the two-pane flag.
 * onCreateView inflates the layout and header, and onViewCreated wires the list. When the
 * RequiresAuthentication argument is true, onViewCreated also registers for the account-set
 * broadcast and shows the sign-in view if no user is authenticated. The receiver later restores
 * the list and calls onUserChanged, and onDestroyView unregisters it.
 */
package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lansavio.account.OurAccountManager;

public abstract class LogosListFragment extends DialogFragment
{
	/**
	 * Builds the bundle that onViewCreated reads, so subclasses should pass it to setArguments;
	 * onViewCreated calls getBoolean on the arguments and expects them to be present.
	 */
	protected static Bundle getArguments(boolean requiresAuthentication)
	{
		Bundle args = new Bundle();
		args.putBoolean("RequiresAuthentication", requiresAuthentication);
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		addHeaderView(inflater, (ViewGroup)rootView.findViewById(R.id.header_area));
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		m_listView = (ListView)view.findViewById(android.R.id.list);
		m_emptyView = (TextView)view.findViewById(android.R.id.empty);

		// Without a second pane there is nothing to show a selection in, so rows are not kept
		// checked.
		if (!hasTwoPanes())
			m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		getListView().setOnItemClickListener(getOnItemClickListener());
		getListView().setAdapter(getAdapter());

		Bundle args = getArguments();
		boolean requiresAuthentication = args.getBoolean("RequiresAuthentication");
		// The receiver is registered whenever authentication is required, even if a user is
		// already signed in, and the flag tells onDestroyView to undo it. RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps from reaching it.
		if (requiresAuthentication)
		{
			IntentFilter authenticationFilter = new IntentFilter(OurAccountManager.ACCOUNT_SET);
			registered = true;
			ContextCompat.registerReceiver(getActivity(), m_receiver, authenticationFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}

		if (requiresAuthentication && !OurAccountManager.getInstance().isAuthenticated())
		{
			// The list, empty text and header are hidden, and the sign-in view becomes the list's
			// empty view, so it is the only content until the receiver swaps them back.
			m_listView.setVisibility(View.GONE);
			m_emptyView.setVisibility(View.GONE);

			view.findViewById(R.id.header_area).setVisibility(View.GONE);

			View signInView = getView().findViewById(R.id.sign_in_view);
			m_listView.setEmptyView(signInView);
			signInView.setVisibility(View.VISIBLE);

			signInView.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((ApplicationActivity)getActivity()).showSignInFragment();
				}
			});
			signInView.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((ApplicationActivity)getActivity()).showRegisterFragment();
				}
			});
		}
		else
		{
			// Shows loading text until the adapter has rows; after a sign-in the receiver replaces
			// it with getEmptyViewText.
			m_emptyView.setText(R.string.loading);
			m_listView.setEmptyView(m_emptyView);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Unregisters only what onViewCreated registered, then clears the flag so a recreated view
		// starts from a clean state.
		if (registered)
		{
			getActivity().unregisterReceiver(m_receiver);
		}
		registered = false;
	}

	// swaps the sign-in view for the list once an account has been set
	private final BroadcastReceiver m_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (OurAccountManager.ACCOUNT_SET.equals(intent.getAction()))
			{
				// Broadcasts can arrive after the fragment is detached; with no activity, the
				// views and menu are not touched.
				if (getActivity() == null)
					return;
				getActivity().supportInvalidateOptionsMenu();
				getView().findViewById(R.id.sign_in_view).setVisibility(View.GONE);
				getView().findViewById(R.id.header_area).setVisibility(View.VISIBLE);
				
				m_listView.setVisibility(View.VISIBLE);
				m_listView.setEmptyView(m_emptyView);
				m_emptyView.setText(getEmptyViewText());
				onUserChanged();
			}
		}
	};

	/**
	 * Hook run after the view is restored for a newly set account; the default does nothing.
	 */
	protected void onUserChanged()
	{
	}

	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

	protected abstract ListAdapter getAdapter();

	protected void addHeaderView(LayoutInflater inflater, ViewGroup container)
	{
	}

	protected abstract String getEmptyViewText();

	protected boolean hasTwoPanes()
	{
		return false;
	}

	protected final ListView getListView()
	{
		return m_listView;
	}

	protected final TextView getEmptyView()
	{
		return m_emptyView;
	}

	private boolean registered;
	private ListView m_listView;
	private TextView m_emptyView;
}
