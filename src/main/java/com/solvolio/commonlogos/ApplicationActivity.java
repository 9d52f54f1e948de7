/*
 * Base activity that prepares shared services before creation, tracks whether it is in the
 * foreground, and prompts the user to follow nearby presentations. onCreate and
 * onCreateCustomTheme both run environment setup and initLogosServices before calling super, so
 * the model and configuration fields are filled before base and subclass code use them.
 * onResumeFragments marks the activity resumed, runs any navigation the app model requested or
 * else starts presentation listeners, and registers the "Reauthenticate" receiver; onPause
 * reverses each of these. Listener callbacks move to the UI thread and rebuild the prompt through
 * updatePresentationsDialog, while SignInDialog sends its button clicks back to this activity's
 * sign-in and register methods.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.proclaim.OnAirPresentationAdapter;
import com.solvolio.commonlogos.signals.AvailablePresentationsListener;
import com.solvolio.commonlogos.signals.FollowedPresentationListener;
import com.solvolio.commonlogos.signals.OnAirPresentationInfo;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.Signal;
import com.solvolio.dotnet.ToolbarOwner;
import com.solvolio.touchpoints.TouchPointManager;
import com.solvolio.utility.android.DialogUtility;
import com.solvolio.utility.android.WindowUtility;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Activity class that is parent to all of our activities.
 */
public abstract class ApplicationActivity extends ViewModelActivityBase implements IntroNavigator, ToolbarOwner
{
	/**
	 * Dialog asking the user to sign in or register; onAttach casts its host to
	 * ApplicationActivity, so any other host type fails there.
	 */
	public static class SignInDialog extends DialogFragment
	{
		/**
		 * The message goes into the arguments bundle, which the fragment manager restores when it
		 * re-creates the dialog.
		 */
		public static SignInDialog newInstance(String message)
		{
			Bundle args = new Bundle();
			args.putString("message", message);
			SignInDialog dialog = new SignInDialog();
			dialog.setArguments(args);
			return dialog;
		}

		/**
		 * Set in onAttach and cleared in onDetach, so the dialog keeps no activity reference after
		 * it is detached.
		 */
		private ApplicationActivity m_activity;

		@Override
		public void onAttach(Activity activity)
		{
			super.onAttach(activity);

			m_activity = (ApplicationActivity)activity;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			Bundle args = getArguments();
			// Falls back to an empty message when there are no arguments or no "message" key.
			String message = "";
			if (args != null)
			{
				if (args.containsKey("message"))
					message = args.getString("message");
			}

			// Cancel closes the dialog, the neutral button opens sign-in and the positive button
			// opens registration, each through the host activity.
			return new AlertDialog.Builder(m_activity)
				.setNegativeButton(R.string.cancel, DialogUtility.CANCEL_CLICK_LISTENER)
				.setNeutralButton(R.string.sign_in, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						m_activity.showSignInFragment();
					}
				})
				.setPositiveButton(R.string.sign_in_register, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						m_activity.showRegisterFragment();
					}
				})
				.setMessage(message)
				.create();
		}

		@Override
		public void onDetach()
		{
			super.onDetach();
			m_activity = null;
		}
	}

	protected AppModel m_appModel;
	protected Toolbar m_toolbar;

	private SettingsModel m_settingsModel;
	private PresentationsManager m_presentationsManager;
	private ProductConfiguration m_productConfiguration;
	private AvailablePresentationsListener m_availablePresentationsListener;
	private FollowedPresentationListener m_followedPresentationListener;
	private AlertDialog m_presentationsDialog;
	private boolean m_isWaitingForActivityResult;
	private boolean m_isResumed;

	/**
	 * Checked by the reauthentication receiver before it prompts; returns m_isResumed, which
	 * onResumeFragments sets to true and onPause sets to false.
	 */
	private final Callable<Boolean> m_fnCanPromptForReauthentication = new Callable<Boolean>()
	{
		@Override
		public Boolean call()
		{
			return m_isResumed;
		}
	};
	/**
	 * Registered in onResumeFragments and unregistered in onPause, so it gets "Reauthenticate"
	 * broadcasts only while the activity is resumed.
	 */
	private final BroadcastReceiver m_reauthenticationBroadcastReceiver = new ActivityReauthenticationBroadcastReceiver(this, m_fnCanPromptForReauthentication);
	/**
	 * Bound to the main looper so the posted low-profile reset runs on the UI thread.
	 */
	private final Handler m_lowProfileHandler = new Handler(Looper.getMainLooper());

	@Override
	public Toolbar getToolbar()
	{
		return m_toolbar;
	}

	public ProductConfiguration getProductConfiguration() { return m_productConfiguration; }

	public void hideSoftKeyboard()
	{
		WindowUtility.hideSoftKeyboard(this, getWindow());
	}

	public void showSystemUI()
	{
		WindowUtility.showSystemUI(getWindow());
	}

	/**
	 * Hide system controls, allow user tap to show them
	 */
	public void hideSystemUI()
	{
		WindowUtility.hideSystemUI(getWindow());
	}

	/**
	 * Hides the navigation bar and status bar.
	 */
	public void setFullScreen()
	{
		WindowUtility.setFullScreen(getWindow());
	}

	public void setKeepScreenActive()
	{
		WindowUtility.setKeepScreenOn(getWindow());
	}

	public void setAllowScreenOff()
	{
		WindowUtility.setAllowScreenOff(getWindow());
	}

	public void setLowProfileMode(final View view)
	{
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				if (visibility == View.VISIBLE)
				{
					// Runs only when the system bars become visible again; the runnable clears the
					// flags and then sets low-profile again.
					m_lowProfileHandler.postAtTime(new Runnable()
					{
						@Override
						public void run()
						{
							view.setSystemUiVisibility(View.VISIBLE);
							view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
						}
					}, 3000L);
				}
			}
		});
	}

	public void setLowProfileModeOff(View view)
	{
		// Removing the listener stops any further low-profile resets for this view.
		view.setSystemUiVisibility(View.VISIBLE);
		view.setOnSystemUiVisibilityChangeListener(null);
	}

	/**
	 * Returns true when the prompt was shown because the user is not authenticated, and false when
	 * already signed in; a feature id of 0 uses the generic feature title.
	 */
	public boolean showSignInDialog(int usageFeatureNameId)
	{
		if (!OurAccountManager.getInstance().isAuthenticated())
		{
			int feature = (usageFeatureNameId == 0 ? R.string.feature_generic_title : usageFeatureNameId);
			SignInDialog.newInstance(getString(R.string.sign_in_required_to_use_feature, getString(feature))).show(getSupportFragmentManager(), "signInDialog");
			return true;
		}

		return false;
	}

	@Override
	public final void startActivityForResult(Intent intent, int requestCode)
	{
		// Only a non-negative request code expects a result; for example -1 leaves the flag false,
		// while 7 sets it to true.
		m_isWaitingForActivityResult = (requestCode >= 0);
		// Subclasses hook in here, because this override is final; the hook runs before the
		// activity is actually started.
		handleStartActivityForResult(intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void navigateIntroBackward()
	{
		// Pops one entry when there is one and does nothing on an empty back stack.
		if (getSupportFragmentManager().getBackStackEntryCount() != 0)
			getSupportFragmentManager().popBackStackImmediate();
	}

	@Override
	public void navigateIntroForward()
	{
	}

	@Override
	public void showSignInFragment()
	{
		TouchPointManager.getInstance().logSignIn();
		if (getProductConfiguration().showNewSignInIntro())
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Put on the back stack so Back pops the sign-in fragment, using the same slide
			// animations in reverse.
			transaction.addToBackStack(null);
			transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			IntroSignInFragment.newInstance(false, false, true).show(transaction, "SignIn");
		}
		else
		{
			// Without the new intro, the account manager runs the sign-in flow itself.
			OurAccountManager.getInstance().signIn(this);
		}
	}

	@Override
	public void showRegisterFragment()
	{
		TouchPointManager.getInstance().logRegister();
		if (getProductConfiguration().showNewSignInIntro())
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Same back-stack and animation handling as sign-in, applied to registration.
			transaction.addToBackStack(null);
			transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
			IntroRegisterFragment.newInstance(false, false, true).show(transaction, "Register");
		}
		else
		{
			OurAccountManager.getInstance().register(this);
		}
	}

	@Override
	protected void onCreateCustomTheme(Bundle savedInstanceState, int normalTheme, int lowlightTheme, int sepiaTheme)
	{
		// Setup and service fields must be ready before super runs, since base creation code may
		// rely on them.
		CommonLogosServices.getEnvironmentSetupManager().ensureSetup();

		initLogosServices(getApplicationContext());

		super.onCreateCustomTheme(savedInstanceState, normalTheme, lowlightTheme, sepiaTheme);

		// Paired with onActivityDestroyed in onDestroy.
		getOurApplication().onActivityCreated();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CommonLogosServices.getEnvironmentSetupManager().ensureSetup();

		initLogosServices(getApplicationContext());

		super.onCreate(savedInstanceState);

		getOurApplication().onActivityCreated();
	}

	@Override
	protected void onResumeFragments()
	{
		super.onResumeFragments();
		m_isResumed = true;

		// A navigation request from the app model takes priority; listening starts only when
		// navigation is not allowed here or nothing was navigated.
		if (!canNavigateOnResume() || !m_appModel.performRequestedNavigation(this))
		{
			if (canListenForAvailablePresentationsOnResume())
			{
				startListeningForAvailablePresentations();
			}
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(m_reauthenticationBroadcastReceiver, new IntentFilter("Reauthenticate"));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_isResumed = false;

		// Both listeners are created together, so checking one covers both; clearing them lets the
		// next resume register fresh ones.
		if (m_availablePresentationsListener != null)
		{
			m_presentationsManager.removeAvailablePresentationsListener(m_availablePresentationsListener);
			m_availablePresentationsListener = null;
			m_presentationsManager.removeFollowedPresentationListener(m_followedPresentationListener);
			m_followedPresentationListener = null;
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(m_reauthenticationBroadcastReceiver);
	}

	protected boolean canListenForAvailablePresentationsOnResume()
	{
		return true;
	}

	protected void handleStartActivityForResult(Intent intent, int requestCode)
	{
	}

	protected boolean canNavigateOnResume()
	{
		return true;
	}

	protected String getTrackPage()
	{
		return null;
	}

	protected void startListeningForAvailablePresentations()
	{
		// Returns when signals are unsupported (manager is null) or listeners are already
		// registered, so resuming twice never adds duplicates.
		if (m_presentationsManager == null || m_availablePresentationsListener != null)
		{
			return;
		}

		m_availablePresentationsListener = new AvailablePresentationsListener()
		{
			@Override
			public void onAvailablePresentationsChanged(final List<OnAirPresentationInfo> presentations)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A posted callback may run after onPause cleared the listener; the null
						// check drops it then.
						if (m_availablePresentationsListener == null)
						{
							return;
						}

						updatePresentationsDialog();
					}
				});
			}
		};

		m_presentationsManager.addAvailablePresentationsListener(m_availablePresentationsListener);

		m_followedPresentationListener = new FollowedPresentationListener()
		{
			@Override
			public void onStoppedFollowingPresentation(OnAirPresentationInfo presentation)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Following or unfollowing changes whether the prompt should show, so the
						// dialog is rebuilt.
						if (m_followedPresentationListener == null)
						{
							return;
						}

						updatePresentationsDialog();
					}
				});
			}

			@Override
			public void onActiveSignalsChanged(OnAirPresentationInfo presentation, List<Signal> signals, List<Signal> newSignals)
			{
			}

			@Override
			public void onSignalsChanged(OnAirPresentationInfo presentation, List<Signal> signals, List<Signal> inactiveSignals, List<Signal> newSignals)
			{
			}

			@Override
			public void onStartedFollowingPresentation(OnAirPresentationInfo presentation)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (m_followedPresentationListener == null)
						{
							return;
						}

						updatePresentationsDialog();
					}
				});
			}
		};

		m_presentationsManager.addFollowedPresentationListener(m_followedPresentationListener);

		// Checks at once for presentations that are already known, without waiting for a change.
		updatePresentationsDialog();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		String trackPage = getTrackPage();
		if (trackPage != null)
		{
			TrackerUtility.sendView(trackPage);
		}
	}

	@Override
	public void recreateActivity()
	{
		// Recreates by finishing and starting a new instance with the same intent.
		finish();
		startActivity(getIntent());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		getOurApplication().onActivityDestroyed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any non-negative result clears the flag; for example, a result for request 3 turns true
		// into false, while a negative code leaves it unchanged.
		m_isWaitingForActivityResult = m_isWaitingForActivityResult && (requestCode < 0);
		super.onActivityResult(requestCode, resultCode, data);

		// For request 0 with RESULT_OK, the returned data intent is started as the next activity.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 0))
		{
			startActivity(data);
		}
		else if (requestCode == 15209)
		{
			// result of the account sign-in flow
			Bundle extras = (data == null ? null : data.getExtras());
			// Extras are null when no data came back; the account manager receives them either
			// way.
			OurAccountManager.getInstance().onSignInResultReceived(this, resultCode, extras);
		}
	}

	private void initLogosServices(Context context)
	{
		m_appModel = CommonLogosServices.getAppModel();
		m_settingsModel = LogosServices.getSettingsModel(context);
		m_productConfiguration = CommonLogosServices.getProductConfiguration();

		// Without signals support the manager stays null, which stops
		// startListeningForAvailablePresentations from registering listeners.
		if (m_productConfiguration.supportsSignals())
		{
			m_presentationsManager = CommonLogosServices.getPresentationManager();
		}
	}

	private void updatePresentationsDialog()
	{
		// Any open prompt is hidden and dropped first, so at most one presentations dialog exists
		// at a time.
		if (m_presentationsDialog != null)
		{
			m_presentationsDialog.hide();
			m_presentationsDialog = null;
		}

		// Shows the prompt only when both follow settings are on, at least one presentation is
		// available, none is being followed, and the user has not yet seen the prompt.
		if (!m_settingsModel.getFollowPresentations() || !m_settingsModel.getFollowNearbyPresentations() || m_presentationsManager.getAvailablePresentations().isEmpty() || m_presentationsManager.getFollowedPresentation() != null || m_presentationsManager.hasUserSeenPresentations())
		{
			return;
		}

		final ArrayAdapter<OnAirPresentationInfo> adapter = new OnAirPresentationAdapter(this);
		for (final OnAirPresentationInfo presentation : m_presentationsManager.getAvailablePresentations())
		{
			adapter.add(presentation);
		}

		final ListView presentationsView = new ListView(this);
		presentationsView.setAdapter(adapter);
		presentationsView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Choosing a presentation closes the prompt, follows it and opens the main
				// activity on the READ feature.
				m_presentationsDialog.dismiss();
				m_presentationsManager.startFollowingPresentation(adapter.getItem(position));
				startActivity(MainActivity.newIntent(ApplicationActivity.this)
					.putExtra("NavigateToFeature", AppFeature.READ.ordinal()));
			}
		});

		m_presentationsDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.presentations_prompt_title)
			.setNegativeButton(R.string.presentations_prompt_do_not_ask_again, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Turning this setting off makes the check above return early from then on.
					m_settingsModel.setFollowNearbyPresentations(false);
					dialog.dismiss();
				}
			})
			.setNeutralButton(R.string.presentations_prompt_cancel, DialogUtility.CANCEL_CLICK_LISTENER)
			.setView(presentationsView)
			.create();
		m_presentationsDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Clearing the field on dismiss keeps the next update from hiding an already
				// dismissed dialog.
				m_presentationsDialog = null;
			}
		});
		m_presentationsDialog.show();

		// Marking the prompt as seen makes the hasUserSeenPresentations check suppress it later.
		m_presentationsManager.setUserSeenPresentations();
	}
}
