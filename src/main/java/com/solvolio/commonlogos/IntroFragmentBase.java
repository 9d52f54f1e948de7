/*
 * Builds the shared frame for intro screens: back and forward arrows, shown or hidden by the
 * arguments, around a content view that a subclass supplies. Arrow clicks, and in dialog mode an
 * account-set broadcast, are passed to the host activity, which must implement IntroNavigator.
 * Arguments are read in onCreate, so they must be set before the fragment is created.
 * onCreateContentView runs inside onCreateView, and onContentViewCreated runs once the content is
 * attached.
 */
package com.solvolio.commonlogos;

import android.accounts.Account;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lansavio.account.OurAccountManager;

import java.util.List;

public abstract class IntroFragmentBase extends DialogFragment
{
	private IntroNavigator m_navigator;
	private ImageView m_backView;
	private List<Account> m_accounts;
	private ImageView m_forwardView;
	private Account m_selectedAccount;
	private BroadcastReceiver m_accountSetReceiver;
	private boolean m_isProbablyFirstIntro;
	private boolean m_showForward;
	private boolean m_showBackward;
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The cast throws ClassCastException if the host activity does not implement
		// IntroNavigator.
		m_navigator = (IntroNavigator)context;
	}
	
	/**
	 * Called from onCreateView with the same inflater; the returned view is added to the content
	 * frame, so it must not already have a parent.
	 */
	public abstract View onCreateContentView(LayoutInflater inflater);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here; missing keys read as false, so a caller that omits
		// ShowForward or ShowBackward gets that arrow hidden.
		m_isProbablyFirstIntro = getArguments().getBoolean("IsProbablyFirstIntro");
		m_showForward = getArguments().getBoolean("ShowForward");
		m_showBackward = getArguments().getBoolean("ShowBackward");
		m_accounts = OurAccountManager.getInstance().getAccounts();
		
		// Only in dialog mode does setting an account close this screen by navigating backward.
		if (getShowsDialog())
		{
			m_accountSetReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(OurAccountManager.ACCOUNT_SET))
						m_navigator.navigateIntroBackward();
				}
			};
			// Not exported, so only broadcasts from this app reach the receiver.
			ContextCompat.registerReceiver(getActivity(), m_accountSetReceiver, new IntentFilter(OurAccountManager.ACCOUNT_SET), ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AppCompatDialog(getContext(), R.style.IntroDialogStyle);
	}
	
	protected Account getSelectedAccount()
	{
		return m_selectedAccount;
	}
	
	protected void setSelectedAccount(Account account)
	{
		m_selectedAccount = account;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.intro_fragment, container, false);
		
		m_backView = (ImageView)view.findViewById(R.id.back);
		m_backView.setColorFilter(getResources().getColor(R.color.primary_foreground_dark));
		m_backView.setVisibility(m_showBackward ? View.VISIBLE : View.GONE);
		
		m_forwardView = (ImageView)view.findViewById(R.id.forward);
		m_forwardView.setColorFilter(getResources().getColor(R.color.primary_foreground_dark));
		m_forwardView.setVisibility(m_showForward ? View.VISIBLE : View.GONE);
		
		m_forwardView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_navigator.navigateIntroForward();
			}
		});
		m_backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				m_navigator.navigateIntroBackward();
			}
		});
		
		View contentView = onCreateContentView(inflater);
		FrameLayout content = (FrameLayout)view.findViewById(R.id.content);
		content.addView(contentView);
		
		// Runs after the content is in the frame, so overrides can find views from both the shared
		// layout and the content.
		onContentViewCreated(view);
		
		return view;
	}
	
	public void onContentViewCreated(View view)
	{
	}
	
	protected List<Account> getAccounts()
	{
		return m_accounts;
	}
	
	protected boolean getIsProbablyFirstIntro()
	{
		return m_isProbablyFirstIntro;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Null when not shown as a dialog or already unregistered; clearing it stops a second call
		// from unregistering twice.
		if (m_accountSetReceiver != null)
		{
			getActivity().unregisterReceiver(m_accountSetReceiver);
			m_accountSetReceiver = null;
		}
	}
}
