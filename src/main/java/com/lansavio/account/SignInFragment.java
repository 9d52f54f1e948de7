/*
 * Shows a non-cancelable dialog that collects an email, a password and, when registering, a name,
 * checks them and then runs either a sign-in or a register background task, passing a successful
 * result to the host activity through SignInListener. newInstance packs the mode, required user
 * id, default email and host extras into arguments. onCreate reads them back and applies the
 * requested locale before onCreateDialog inflates the layout. The positive button's real listener
 * is attached in onShow so that a click runs validate() instead of closing the dialog. onPause
 * cancels and detaches any running task, and both tasks report to one completion listener that
 * checks the required user id before dismissing.
 */
package com.lansavio.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.Locale;

/// <summary>
/// Dialog to ask user for email address and password to sign in or register a new account
/// </summary>
public final class SignInFragment extends DialogFragment {
	/// <summary>
	/// Create an instance of <see cref="SignInFragment"/>.
	/// </summary>
	/// <param name="isRegistration">
	/// Treat this sign-in as a new user registration if true,
	/// and otherwise just sign-in.
	/// </param>
	/// <param name="requiredUserId">
	/// The UserId that the user must sign in or register as,
	/// or -1 to allow any UserId.
	/// </param>
	/// <param name="defaultEmail">
	/// Default value for the Email field.
	/// May be null.
	/// </param>
	/// <param name="extraArguments">
	/// Additional arguments, typically copied from the host's arguments.
	/// </param>
	public static SignInFragment newInstance(boolean isRegistration, int requiredUserId,
		String defaultEmail, Bundle extraArguments) {

		Bundle args = new Bundle();
		args.putBoolean("IsRegistration", isRegistration);
		args.putInt("RequiredUserId", requiredUserId);
		args.putString("DefaultEmail", defaultEmail);
		// Extras are copied last, so an extra with the same key wins; for example an extra
		// "IsRegistration" set to false overrides the isRegistration argument.
		if (extraArguments != null)
			args.putAll(extraArguments);

		SignInFragment fragment = new SignInFragment();
		fragment.setArguments(args);
		// Back and outside touches do not dismiss the dialog, so it closes only through Cancel,
		// which finishes the host, or through a successful sign-in.
		fragment.setCancelable(false);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SignInListener, otherwise this cast throws
		// ClassCastException when the fragment attaches.
		m_listener = ((SignInListener) activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are expected to come from newInstance; without the key, getInt returns 0
		// rather than -1, so user 0 would be required.
		m_isRegistration = getArguments().getBoolean("IsRegistration");
		m_requiredUserId = getArguments().getInt("RequiredUserId");
		m_defaultEmail = getArguments().getString("DefaultEmail");
		// These keys are supplied only through extraArguments; an absent key reads as null, or
		// false for the boolean.
		m_siteName = getArguments().getString("LansavioAuthenticatorActivity.SiteName");
		m_showAppFamilyImages = getArguments().getBoolean("LansavioAuthenticatorActivity.ShowAppFamilyImages");
		m_termsUrl = getArguments().getString("LansavioAuthenticatorActivity.TermsUrl");
		m_privacyUrl = getArguments().getString("LansavioAuthenticatorActivity.PrivacyUrl");
		m_forgotPasswordUrl = getArguments().getString("LansavioAuthenticatorActivity.ForgotPasswordUrl");
		m_userAgent = getArguments().getString("LansavioAuthenticatorActivity.UserAgent");
		m_consumerToken = getArguments().getString("LansavioAuthenticator.ConsumerToken");
		m_consumerSecret = getArguments().getString("LansavioAuthenticator.ConsumerSecret");
		m_registrationAppName = getArguments().getString("LansavioAuthenticatorActivity.RegistrationAppName");

		// apply desired locale
		Locale desiredLocale = new Locale(
			getArguments().getString("LansavioAuthenticatorActivity.LocaleLanguage"),
			getArguments().getString("LansavioAuthenticatorActivity.LocaleCountry"),
			getArguments().getString("LansavioAuthenticatorActivity.LocaleVariant"));
		// The current configuration is copied and only its locale replaced, and the shared
		// Resources are updated so later getString calls in onCreateDialog and setupFooter use
		// that locale; new Locale throws NullPointerException if any of the three locale arguments
		// is missing.
		Configuration newConfig = new Configuration(getResources().getConfiguration());
		newConfig.locale = desiredLocale;
		getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Inflated with a null parent because the AlertDialog supplies its own container for the
		// view, hence the lint suppression.
		View contentView = inflater.inflate(R.layout.ca_fragment_sign_in, null,  false);

		TextView description = (TextView) contentView.findViewById(R.id.sign_in_description);
		description.setText(getString(R.string.ca_sign_in_description, m_siteName));

		View appFamilyImages = contentView.findViewById(R.id.sign_in_app_icons);
		appFamilyImages.setVisibility(m_showAppFamilyImages ? View.VISIBLE : View.GONE);

		m_name = (EditText) contentView.findViewById(R.id.sign_in_name);
		m_email = (EditText) contentView.findViewById(R.id.sign_in_email);
		if (m_defaultEmail != null)
			m_email.setText(m_defaultEmail);
		m_password = (EditText) contentView.findViewById(R.id.sign_in_password);

		// submit on the IME "done" action or when the Enter key is released
		m_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
				// The && short-circuits, so event is only dereferenced for IME_NULL, where a key
				// event is present; IME_ACTION_DONE may arrive with a null event.
				boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
				boolean isEnter = actionId == EditorInfo.IME_NULL && !event.isCanceled()
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
				if (!isDone && !isEnter)
					return false;

				// Enter produces a down and an up event; both are consumed by returning true, but
				// only the up event validates, so one press submits once.
				if (!isEnter || event.getAction() == KeyEvent.ACTION_UP) {
					validate();
				}

				return true;
			}
		});
		m_forgotPassword = (TextView)contentView.findViewById(R.id.sign_in_forgot_password);
		m_termsAndConditions = (TextView)contentView.findViewById(R.id.sign_in_terms);
		// Configures the footer links before the dialog is shown; onShow runs it again once the
		// dialog is visible.
		setupFooter(m_isRegistration);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.ca_sign_in));

		builder.setNegativeButton(R.string.ca_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel ends the whole host activity instead of only closing the dialog.
				getActivity().finish();
			}
	    });
		// Passing null here and setting a View.OnClickListener in onShow bypasses the AlertDialog
		// handling that would dismiss the dialog after any button click, so failed validation
		// leaves the form open.
		builder.setPositiveButton(R.string.ca_sign_in_register, null);
		builder.setView(contentView);
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				// onShow can run after the fragment has detached, when getString and getResources
				// in setupFooter would throw IllegalStateException.
				if (!isAdded()) {
					Log.d("LansavioSignInFragment", "isAdded is false");
					return;
				}

				m_positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
				m_positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						validate();
					}
				});

				// a specific user is required, so cancelling is not allowed
				if (m_requiredUserId != -1) {
					Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
					negativeButton.setEnabled(false);
				}

				setupFooter(m_isRegistration);
				// Registration shows the name field and uses the register label for both the
				// button and the title; sign-in hides the name field.
				if (m_isRegistration) {
					m_name.setVisibility(View.VISIBLE);
					m_positiveButton.setText(R.string.ca_sign_in_register);
					dialog.setTitle(R.string.ca_sign_in_register);
				} else {
					m_name.setVisibility(View.GONE);
					m_positiveButton.setText(R.string.ca_sign_in);
					dialog.setTitle(R.string.ca_sign_in);
				}
			}
		});
		return dialog;
	}

	/**
	 * In registration mode the terms and privacy phrases inside the terms text become links and
	 * the forgot-password link is hidden; in sign-in mode the whole forgot-password text becomes
	 * one underline-free link and the terms text is hidden.
	 */
	private void setupFooter(boolean isRegistration) {
		if (isRegistration) {
			String termsAndConditionsText = getString(R.string.ca_sign_in_terms_and_conditions);
			String privacyPolicyText = getString(R.string.ca_sign_in_privacy_policy);
			// The terms text must contain both link phrases verbatim; setClickableSpans leaves out
			// any phrase it cannot find.
			m_termsAndConditions.setText(R.string.ca_sign_in_terms);
			Iterable<Pair<String, ClickableSpan> > clickableSpans =
				Arrays.asList(
					Pair.create(termsAndConditionsText, createTermsClickHandler()),
					Pair.create(privacyPolicyText, createPrivacyClickChandler()));
			setClickableSpans(m_termsAndConditions, clickableSpans);

			m_forgotPassword.setVisibility(View.GONE);
		} else {
			m_forgotPassword.setText(R.string.ca_sign_in_forgot);
			// LinkMovementMethod is what routes taps to ClickableSpan.onClick; without it the span
			// only changes how the text looks.
			m_forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

			ClickableSpan span = createClickableSpanNoUnderline(getActivity(),
				getResources().getColor(R.color.hyperlink_color), createForgotPasswordClickHandler());
			SpannableString ss = new SpannableString(m_forgotPassword.getText());
			// The span covers the full text, from index 0 to its length, so a tap anywhere on it
			// opens the reset page.
			ss.setSpan(span, 0, m_forgotPassword.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			m_forgotPassword.setText(ss);

			m_termsAndConditions.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled task skips the completion listener, and detachActivity dismisses its
		// progress dialog; the field is cleared, so after resuming the user must submit again.
		if (m_signInTask != null) {
			m_signInTask.cancel(false);
			m_signInTask.detachActivity();
			m_signInTask = null;
		}
		if (m_registerTask != null) {
			m_registerTask.cancel(false);
			m_registerTask.detachActivity();
			m_registerTask = null;
		}
	}

	private ClickableSpan createPrivacyClickChandler() {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Opens the privacy page full screen over this dialog; the tag names the fragment
				// in the fragment manager.
				FullscreenWebFragment.newInstance(m_privacyUrl, getString(R.string.ca_privacy_policy))
					.show(getFragmentManager(), "PrivacyPolicy");
			}
		};
	}

	private ClickableSpan createTermsClickHandler() {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				FullscreenWebFragment.newInstance(m_termsUrl, getString(R.string.ca_terms_and_conditions))
					.show(getFragmentManager(), "TermsAndConditionsFragment");
			}
		};
	}

	/**
	 * A Runnable rather than a span, because createClickableSpanNoUnderline wraps it in its own
	 * span.
	 */
	private Runnable createForgotPasswordClickHandler() {
		return new Runnable() {
			@Override
			public void run() {
				FullscreenWebFragment.newInstance(m_forgotPasswordUrl, getString(R.string.ca_password_reset))
					.show(getFragmentManager(), "ForgotPasswordFragment");
			}
		};
	}

	private void validate() {
		// Every field is checked, but only the first failure is reported, in the order name,
		// email, password; for example, with an empty email and a short password only the email
		// message appears, and the name is checked only when registering.
		boolean isValidName = !m_isRegistration || AccountUtility.isNameValid(m_name.getText().toString());
		boolean isValidEmail = AccountUtility.isEmailValid(m_email.getText().toString());
		boolean isValidPassword = AccountUtility.isPasswordValid(m_password.getText().toString());

		if (!isValidName) {
			showErrorDialog(R.string.ca_sign_in_failed_message_name,
				R.string.ca_sign_in_failed_retry, CANCEL_CLICK_LISTENER);
		} else if (!isValidEmail) {
			showErrorDialog(R.string.ca_sign_in_failed_message_email,
				R.string.ca_sign_in_failed_retry, CANCEL_CLICK_LISTENER);
		} else if (!isValidPassword) {
			showErrorDialog(R.string.ca_sign_in_failed_message_password,
				R.string.ca_sign_in_failed_retry, CANCEL_CLICK_LISTENER);
		} else if (m_isRegistration) {
			register();
		} else {
			signIn();
		}
	}

	private void showFailedNetworkError() {
		showErrorDialog(R.string.ca_network_failed_message,
			R.string.ca_sign_in_failed_retry, CANCEL_CLICK_LISTENER);
	}

	private void showFailedError() {
		showErrorDialog(R.string.ca_sign_in_failed_message,
			R.string.ca_sign_in_failed_retry, CANCEL_CLICK_LISTENER);
	}

	/**
	 * Shared by every error dialog: the retry button just closes that dialog, leaving the sign-in
	 * form and its input unchanged.
	 */
	private static final DialogInterface.OnClickListener CANCEL_CLICK_LISTENER =
		new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	private void showErrorDialog(int messageId, int buttonId, DialogInterface.OnClickListener onClick) {
		// The title follows the mode, so registration errors carry the register title.
		new AlertDialog.Builder(getActivity())
			.setTitle(m_isRegistration ? R.string.ca_sign_in_register : R.string.ca_sign_in_failed_title)
			.setMessage(messageId)
			.setNeutralButton(buttonId, onClick)
			.show();
	}

	private void signIn() {
		Log.i("LansavioSignInFragment", "Signing in...");
		hideSoftKeyboard();

		String email = m_email.getText().toString();
		String password = m_password.getText().toString();
		// The task is attached before execute, but its progress dialog appears only once
		// onPreExecute sets its show flag; the execute arguments are read by position as email,
		// password, user agent, consumer token and consumer secret.
		m_signInTask = new SignInTask(m_onSignInCompletedListener);
		m_signInTask.attachActivity(getActivity());
		m_signInTask.execute(email, password, m_userAgent, m_consumerToken, m_consumerSecret);
	}

	private void register() {
		Log.i("LansavioSignInFragment", "Registering...");

		// Null when no install referrer has been stored in the default shared preferences.
		String installReferrer = PreferenceManager.getDefaultSharedPreferences(getActivity())
			.getString("InstallReferrer", null);

		// Name and email are trimmed before sending, while the password is passed exactly as
		// typed.
		m_registerTask = new RegisterTask(m_name.getText().toString().trim(),
			m_email.getText().toString().trim(),
			m_password.getText().toString(), true, m_userAgent, m_consumerToken, m_consumerSecret,
			m_registrationAppName, installReferrer, m_onSignInCompletedListener);
		m_registerTask.attachActivity(getActivity());

		hideSoftKeyboard();
		m_registerTask.execute();
	}

	private void hideSoftKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
		inputMgr.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Shared by both the sign-in and register tasks, so registration results arrive here too.
	 */
	private final SignInTask.OnSignInCompletedListener m_onSignInCompletedListener =
		new SignInTask.OnSignInCompletedListener() {

		@Override
		public void onSignInCompleted(LansavioAccountServerUtilities.SignInResult result) {
			m_signInTask = null;

			// A result that arrives after the fragment has left its activity is dropped without a
			// message.
			if (getActivity() == null) // we are not active
				return;

			// A null result means failure; a result for the wrong user also fails, for example a
			// required id 42 with a returned userId 7 leads to the error branches below.
			if (result != null && (m_requiredUserId == -1 || m_requiredUserId == result.accessCredentials.userId)) {
				// if we've gotten this far, the user has signed in, we just
				// need to notify our host Activity of the sign-in
				m_listener.onSuccessfulSignIn(result);
				dismiss();
			} else if (!isConnected()) {
				showFailedNetworkError();
			} else {
				showFailedError();
			}
		}

	};

	// span drawn in the hyperlink color without an underline
	private ClickableSpan createClickableSpanNoUnderline(final Context themedContext,
		final int hyperlinkColor, final Runnable onClickCallback) {

		return new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				// The superclass applies the link color and underline first; both are then
				// overridden.
				super.updateDrawState(ds);
				ds.setColor(hyperlinkColor);
				ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View widget) {
				onClickCallback.run();
			}
		};
	}

	/**
	 * Attaches each span to the first occurrence of its phrase only; for example, in "Agree to
	 * Terms" the phrase "Terms" starts at 9 and is spanned over 9 to 14, while a missing phrase
	 * (index -1) is skipped.
	 */
	private void setClickableSpans(TextView view, Iterable<Pair<String, ClickableSpan> > clickableSpans) {
		String text = view.getText().toString();
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (Pair<String, ClickableSpan> clickableSpan : clickableSpans) {
			int start = text.indexOf(clickableSpan.first);
			if (start != -1) {
				int end = start + clickableSpan.first.length();
				builder.setSpan(clickableSpan.second, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		view.setText(builder);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private boolean isConnected() {
		ConnectivityManager cm = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network means no connection at all; any state other than CONNECTED, such
		// as connecting, also counts as offline.
		return activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
	}

	private boolean m_isRegistration;
	private int m_requiredUserId;
	private String m_defaultEmail;
	private SignInListener m_listener;
	private EditText m_name;
	private EditText m_email;
	private EditText m_password;
	private String m_siteName;
	private boolean m_showAppFamilyImages;
	private TextView m_termsAndConditions;
	private String m_termsUrl;
	private String m_privacyUrl;
	private TextView m_forgotPassword;
	private String m_forgotPasswordUrl;
	private String m_userAgent;
	private String m_registrationAppName;
	private String m_consumerToken;
	private String m_consumerSecret;
	/**
	 * Set only in onShow, so it is null until the dialog is first shown.
	 */
	private Button m_positiveButton;
	/**
	 * Non-null from signIn until completion or onPause clears it.
	 */
	private SignInTask m_signInTask;
	private RegisterTask m_registerTask;

	/// <summary>
	/// Invoked on a successful sign-in to notify the host Activity of success
	/// </summary>
	public interface SignInListener {
		/**
		 * Called only when the result matches the required user id, just before this dialog
		 * dismisses itself.
		 */
		void onSuccessfulSignIn(LansavioAccountServerUtilities.SignInResult result);
	}
}
