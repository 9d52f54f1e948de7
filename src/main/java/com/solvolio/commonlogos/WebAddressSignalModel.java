/*
 * Adapts a web address signal for display and action: its title is the address text, or a resource
 * string when the signal has none, and executing it opens that address in the browser.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;

import com.solvolio.commonlogos.signals.WebAddressSignal;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.IntentUtility;

public final class WebAddressSignalModel extends SignalModel
{
	public WebAddressSignalModel(final WebAddressSignal signal)
	{
		super(signal);

		m_signal = signal;
	}

	@Override
	public String getTitle()
	{
		Uri webAddress = m_signal.getWebAddress();
		// The fallback title covers signals that carry no address.
		return webAddress != null ? webAddress.toString() : getResourceString(R.string.signal_web_address_title);
	}

	@Override
	public int getIconId()
	{
		return R.drawable.ic_menu_signal_web;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Two models are equal when their wrapped signals are equal, whatever else the base class
		// holds.
		return obj instanceof WebAddressSignalModel && m_signal.equals(((WebAddressSignalModel) obj).m_signal);
	}

	@Override
	public boolean execute(Activity activity, RunnableOfT<Dialog> showDialog)
	{
		Uri webAddress = m_signal.getWebAddress();
		// With no address nothing is opened and false reports that the signal did nothing.
		if (webAddress == null)
			return false;

		IntentUtility.openUrlInBrowser(activity, webAddress);
		return true;
	}

	private final WebAddressSignal m_signal;
}
