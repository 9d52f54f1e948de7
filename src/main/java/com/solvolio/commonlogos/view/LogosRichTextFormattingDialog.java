/*
 * Shows the rich-text formatting controls in a dialog for the editor display supplied by
 * setParams, which must be called before the fragment is created. Without a display the fragment
 * removes itself, and view and dialog creation fall back to the defaults. With one, onCreateView
 * inflates a container and gives it to a LogosRichTextFormattingViewModel. It also passes two
 * callbacks, so the model can dismiss this dialog and set its title. A back-key release goes to
 * the model rather than closing the dialog.
 */
package com.solvolio.commonlogos.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.LogosEditorDisplay;
import com.solvolio.utility.RunnableOfT;

public class LogosRichTextFormattingDialog extends DialogFragment
{
	/**
	 * Run by the view model when the main page is backed out of.
	 */
	private final Runnable m_dismissCallback = new Runnable()
	{
		@Override
		public void run()
		{
			dismissSelf();
		}
	};

	private final RunnableOfT<String> m_setTitleCallback = new RunnableOfT<String>()
	{
		@Override
		public void run(String parameter)
		{
			getDialog().setTitle(parameter);
		}
	};

	private LogosEditorDisplay m_editorDisplay;
	private LogosRichTextFormattingViewModel m_formattingModel;

	public void setParams(LogosEditorDisplay editorDisplay)
	{
		// Allows setParams only once; a second call fails the state check.
		Preconditions.checkState(m_editorDisplay == null);
		m_editorDisplay = editorDisplay;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without an editor display there is nothing to format, so the fragment takes itself out
		// of the fragment manager.
		if (m_editorDisplay == null)
			getFragmentManager().beginTransaction().remove(this).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (m_editorDisplay == null)
			return super.onCreateView(inflater, container, savedInstanceState);

		// The model later casts this view to a ViewFlipper, so the root of edit_note_main has to
		// be one.
		View view = inflater.inflate(R.layout.edit_note_main, container);

		m_formattingModel = new LogosRichTextFormattingViewModel(getActivity(), m_editorDisplay, m_dismissCallback, m_setTitleCallback);
		m_formattingModel.onCreateView(getActivity(), inflater, (ViewGroup)view);

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (m_editorDisplay == null)
			return super.onCreateDialog(savedInstanceState);

		Dialog dialog = new AppCompatDialog(getActivity());
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // do not pop up soft keyboard automatically
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Only the key release is consumed, which keeps the dialog from cancelling itself
				// on back. The model then either returns to the main page or commits and
				// dismisses.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					m_formattingModel.backPressed();
					return true;
				}
				return false;
			}
		});

		return dialog;
	}

	private void dismissSelf()
	{
		// The null check makes a repeated dismiss skip closing the model a second time.
		if (m_formattingModel != null)
		{
			m_formattingModel.close();
			m_formattingModel = null;
		}
		getDialog().dismiss();
	}
}
