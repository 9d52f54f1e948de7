/*
 * Runs account registration as a SignInTask. The constructor captures every request field, and
 * doInBackground forwards them to LansavioAccountServerUtilities.register on the executor thread.
 * The returned SignInResult then follows the base task's post-execute path on the main thread.
 */
package com.lansavio.account;

final class RegisterTask extends SignInTask
{
	public RegisterTask(String name, String email, String password, boolean isSolicitable,
						String userAgent, String consumerToken, String consumerSecret,
						String registrationAppName, String referrer,
						SignInTask.OnSignInCompletedListener listener)
	{
		// The listener is passed only to SignInTask.
		super(listener);
		m_name = name;
		m_email = email;
		m_password = password;
		m_isSolicitable = isSolicitable;
		m_userAgent = userAgent;
		m_consumerToken = consumerToken;
		m_consumerSecret = consumerSecret;
		m_registrationApplicationName = registrationAppName;
		m_referrer = referrer;
	}

	/**
	 * The params argument is ignored, since all inputs come from the constructor, so execute can
	 * be called with no arguments.
	 */
	@Override
	protected LansavioAccountServerUtilities.SignInResult doInBackground(String... params)
	{
		return LansavioAccountServerUtilities.register(m_name, m_email, m_password,
														m_isSolicitable, m_userAgent,
														m_consumerToken, m_consumerSecret,
														m_registrationApplicationName, m_referrer);
	}

	private final String m_name;
	private final String m_email;
	private final String m_password;
	private final boolean m_isSolicitable;
	private final String m_userAgent;
	private final String m_consumerToken;
	private final String m_consumerSecret;
	private final String m_registrationApplicationName;
	private final String m_referrer;
}
