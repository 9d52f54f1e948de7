package com.lansavio.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class SignInTask extends OurAsyncTask<String, Void, LansavioAccountServerUtilities.SignInResult> {
	public SignInTask(OnSignInCompletedListener onSignInCompletedListener) {
		m_onSignInCompletedListener = onSignInCompletedListener;
	}

	/**
	 * The progress dialog appears only when the task is also running, which lets attach happen
	 * before or after execute.
	 */
	public void attachActivity(Activity activity) {
		m_activity = activity;
		showWorkingDialog();
	}

	public void detachActivity() {
		hideWorkingDialog();
		m_activity = null;
	}

	@Override
	protected void onPreExecute() {
		// Set before showing, since showWorkingDialog does nothing until the task is marked as
		// running.
		m_shouldShowWorkingDialog = true;
		showWorkingDialog();
	}

	private void showWorkingDialog() {
		// only show it while the task is running
		// and if we have someone to show it to
		if (m_shouldShowWorkingDialog && m_activity != null) {
			// don't do anything if we already have a progress dialog
			if (m_progressDialog != null)
				return;

			m_progressDialog = new ProgressDialog(m_activity);
			m_progressDialog.setIndeterminate(true);
			m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog is not cancelable and the search key is consumed, so the spinner stays up
			// until the result arrives or the activity detaches.
			m_progressDialog.setCancelable(false);
			// swallow the search key while signing in
			m_progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			m_progressDialog.setMessage(m_activity.getResources().getString(R.string.ca_sign_in_progress));
			m_progressDialog.show();
		}
	}

	private void hideWorkingDialog() {
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}

	@Override
	protected LansavioAccountServerUtilities.SignInResult doInBackground(String... params) {
		// The order of params must match execute in SignInFragment: email, password, user agent,
		// consumer token, consumer secret.
		return LansavioAccountServerUtilities.signIn(params[0], params[1],
			params[2], params[3], params[4]);
	}

	@Override
	protected void onPostExecute(LansavioAccountServerUtilities.SignInResult result) {
		// Cleared before the cancel check, so a later attach cannot show the spinner for a task
		// that has ended.
		m_shouldShowWorkingDialog = false;
		hideWorkingDialog(); // just in case a dialog is still shown

		// A cancelled task has already been detached by its fragment, so the listener is not
		// called.
		if (isCancelled())
			return;

		m_onSignInCompletedListener.onSignInCompleted(result);
	}

	public interface OnSignInCompletedListener {
		void onSignInCompleted(LansavioAccountServerUtilities.SignInResult result);
	}

	private final OnSignInCompletedListener m_onSignInCompletedListener;
	private boolean m_shouldShowWorkingDialog;
	private ProgressDialog m_progressDialog;
	private Activity m_activity; // set and unset from UI thread
}
