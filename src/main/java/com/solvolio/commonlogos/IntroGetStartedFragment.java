/*
 * First intro page: it has register and sign-in buttons and a skip link. The link shows when
 * anonymous sign-in is supported, unless, on a likely first intro, a fetched remote flag turns it
 * off. The skip decision waits for two events in either order, the content view being built and
 * the page first coming partly into view, and is made once. Choosing skip starts a library update
 * and sends a local "SkipSignIn" broadcast.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.solvolio.commonlogos.firebase.FirebaseDynamicLinkManager;
import com.solvolio.utility.android.CrashUtility;

public class IntroGetStartedFragment extends IntroPageFragment
{
	private static final String c_logTag = "IntroGetStartedFragment";
	
	private TextView m_skipView;
	private Button m_registerButton;
	private Button m_signInButton;
	private IntroNavigator m_navigator;
	private boolean m_createdView;
	private boolean m_hasBeenInView;
	private boolean m_hasEvaluatedShowSkipView;
	
	/**
	 * Only the first-intro flag and paging keys are set, so the base class reads ShowForward and
	 * ShowBackward as false and hides both arrows.
	 */
	public static IntroGetStartedFragment newInstance(boolean isProbablyFirstIntro, int page, int pageCount)
	{
		Bundle args = new Bundle();
		args.putBoolean("IsProbablyFirstIntro", isProbablyFirstIntro);
		args.putInt(c_pageKey, page);
		args.putInt(c_pageCountKey, pageCount);
		
		IntroGetStartedFragment fragment = new IntroGetStartedFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Kept here as well because the base class holds its navigator privately.
		m_navigator = (IntroNavigator)context;
	}
	
	@Override
	public View onCreateContentView(final LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.intro_get_started, null);
		
		m_registerButton = (Button)view.findViewById(R.id.register);
		m_signInButton = (Button)view.findViewById(R.id.signin);
		m_skipView = (TextView)view.findViewById(R.id.skip);
		// INVISIBLE rather than GONE, so the layout keeps room for the link until
		// updateShowSkipView decides.
		m_skipView.setVisibility(View.INVISIBLE);
		
		m_registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_navigator.showRegisterFragment();
			}
		});
		m_signInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_navigator.showSignInFragment();
			}
		});
		
		Log.d(c_logTag, "createdView");
		m_createdView = true;
		updateShowSkipView();
		
		return view;
	}
	
	@Override
	public void onContentViewCreated(View view)
	{
		super.onContentViewCreated(view);
		TextView header = view.findViewById(R.id.header);
		TextView subHeader = view.findViewById(R.id.subHeader);
		header.setText(R.string.intro_header_get_started);
		subHeader.setText(R.string.intro_subheader_get_started);
		
		// An email from a dynamic link sends the user straight to sign-in as soon as this page's
		// view exists.
		if (FirebaseDynamicLinkManager.INSTANCE.getEmail() != null)
			m_navigator.showSignInFragment();
	}
	
	@Override
	public void setIsActive(boolean isActive)
	{
		// Counts this page only when it becomes active during a likely first intro.
		if (isActive && getIsProbablyFirstIntro())
			TrackerUtility.sendEventOnce("First Intro", "Section Get Started");
	}
	
	@Override
	public void setPartiallyInView(boolean isPartiallyInView)
	{
		if (isPartiallyInView)
		{
			m_hasBeenInView = true;
			updateShowSkipView();
		}
	}
	
	private void updateShowSkipView()
	{
		// Both flags must be set and the evaluation not yet done; whichever of onCreateContentView
		// and setPartiallyInView comes second triggers it, and later calls do nothing.
		if (m_hasBeenInView && m_createdView && !m_hasEvaluatedShowSkipView)
		{
			Log.d(c_logTag, "updateShowSkipView()");
			
			m_hasEvaluatedShowSkipView = true;
			
			// The product setting is the default; remote config can change it only for a likely
			// first intro.
			boolean showSkip = CommonLogosServices.getProductConfiguration().supportsAnonymousAuthentication();
			if (showSkip && getIsProbablyFirstIntro())
			{
				FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
				Log.d(c_logTag, "Remote config last fetch was " + remoteConfig.getInfo().getFetchTimeMillis() + " with status " + remoteConfig.getInfo().getLastFetchStatus());
				FirebaseRemoteConfigValue value = remoteConfig.getValue("authentication_show_skip");
				Log.d(c_logTag, "Remote config source of authentication_show_skip is " + value.getSource());
				// A fetch time of -1 is treated as never fetched, so the product default stands.
				if (remoteConfig.getInfo().getFetchTimeMillis() == -1)
				{
					Log.d(c_logTag, "ShowSkip requested before remote config had ever fetched");
				}
				else if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE)
				{
					Log.d(c_logTag, "Retrieved remote config value for showSkip");
					try
					{
						// If the value doesn't parse as a boolean, the exception is reported and
						// showSkip keeps the product default; either way the result is stored as a
						// user property.
						showSkip = value.asBoolean();
						Log.d(c_logTag, "Retrieved remote config source of showSkip remotely, value=" + showSkip);
					}
					catch (IllegalArgumentException e)
					{
						Log.d(c_logTag, "Couldn't parse showSkip");
						CrashUtility.reportCaughtException(e);
					}
					
					TrackerUtility.setUserProperty("show_skip_authentication", String.valueOf(showSkip));
				}
				else
				{
					Log.d(c_logTag, "No remote value for showSkip");
				}
			}
			
			// When false the link stays invisible and has no click handler.
			if (showSkip)
			{
				m_skipView.setVisibility(View.VISIBLE);
				m_skipView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (getIsProbablyFirstIntro())
							TrackerUtility.sendEventOnce("First Intro", "Skipped");
						CommonLogosServices.getLibraryCatalog().startUpdatingLibrary();
						Intent intent = new Intent("SkipSignIn");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					}
				});
			}
		}
	}
}
