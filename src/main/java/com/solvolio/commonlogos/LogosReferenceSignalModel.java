/*
 * Adapts a LogosReferenceSignal for the signal UI. The title falls back to a string resource when
 * the signal's own title is null or empty. execute opens MainActivity with the reference URI as
 * intent data, and equality follows the wrapped signal.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.app.Dialog;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.signals.LogosReferenceSignal;
import com.solvolio.digitallibrary.LogosResUri;
import com.solvolio.utility.RunnableOfT;

public final class LogosReferenceSignalModel extends SignalModel
{
	protected LogosReferenceSignalModel(LogosReferenceSignal signal)
	{
		super(signal);
		m_signal = signal;
	}

	@Override
	public String getTitle()
	{
		String title = m_signal.getTitle();
		return Strings.isNullOrEmpty(title) == false ? title : getResourceString(R.string.signal_logos_reference_title);
	}

	@Override
	public int getIconId()
	{
		return R.drawable.ic_menu_signal_logos;
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof LogosReferenceSignalModel) && m_signal.equals(((LogosReferenceSignalModel)obj).m_signal);
	}

	@Override
	public boolean execute(final Activity activity, RunnableOfT<Dialog> showDialog)
	{
		LogosResUri logosReference = m_signal.getLogosReference();
		// Without a reference nothing is started, and the false return tells the caller the signal
		// was not handled.
		if (logosReference == null)
			return false;

		activity.startActivity(MainActivity.newIntent(activity).setData(logosReference.getUri()));
		return true;
	}

	private final LogosReferenceSignal m_signal;
}
