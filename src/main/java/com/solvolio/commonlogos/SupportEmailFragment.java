/*
 * Shows a "building" dialog while a background task zips the app log, plus any named databases,
 * into the external cache, then dismisses the dialog and opens a chooser for an email to the
 * support address with the zip attached and version and device details in the body, or shows a
 * failure alert. The task lives in a static slot, so a recreated fragment finds the running task
 * in onResume and attaches to it instead of starting a second one. onDetach detaches the fragment
 * again, and the Cancel button cancels whatever task is registered. The optional body text and
 * database names travel to the task through the fragment's argument bundle.
 */
package com.solvolio.commonlogos;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.common.io.ByteStreams;
import com.solvolio.commonlogos.update.UpdateUtility;
import com.solvolio.utility.StreamUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DebugUtility;
import com.solvolio.utility.android.OurAsyncTask;
import com.solvolio.utility.android.PackageManifest;
import com.solvolio.utility.android.ShareUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SupportEmailFragment extends DialogFragment
{
	private static class RetrieveLogDataTask extends OurAsyncTask<Void, Void, Boolean>
	{
		/**
		 * Shared across fragment instances. It is set by the constructor and cleared in
		 * onPostExecute, so null means no task is registered and the next onResume starts a new
		 * one.
		 */
		private static RetrieveLogDataTask s_activeInstance;

		private final String m_content;
		private final ArrayList<String> m_databaseNames;
		/**
		 * Null while no fragment is attached. In that case databases are left out of the zip and
		 * onPostExecute has no context to report to.
		 */
		private SupportEmailFragment m_supportEmailFragment;
		private File m_logFile;

		/**
		 * Registers itself as the active instance before it is even executed. A null content
		 * becomes an empty string, so appending it to the body never writes "null".
		 */
		public RetrieveLogDataTask(String content, ArrayList<String> databaseNames)
		{
			s_activeInstance = this;
			m_content = StringUtility.emptyIfNull(content);
			m_databaseNames = databaseNames;
		}

		public static RetrieveLogDataTask getInstance()
		{
			return s_activeInstance;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			if (isCancelled())
				return null;

			// The archive name is fixed, so each run writes over the previous "log.zip".
			// createNewFile leaves an existing file in place, and FileOutputStream then truncates
			// it.
			m_logFile = new File(ApplicationUtility.getApplicationContext().getExternalCacheDir(), "log.zip");
			Boolean retVal = null;
			InputStream logStream = null;
			ZipOutputStream zipStream = null;
			try
			{
				logStream = DebugUtility.openLogStream();
				m_logFile.createNewFile();
				zipStream = new ZipOutputStream(new FileOutputStream(m_logFile));
				zipStream.putNextEntry(new ZipEntry("log.txt"));
				ByteStreams.copy(logStream, zipStream);
				zipStream.closeEntry();
				// Database entries need a Context for getDatabasePath, so they are added only if a
				// fragment is attached at this moment. The log entry is written either way.
				FragmentActivity activity = m_supportEmailFragment != null ? m_supportEmailFragment.getActivity() : null;
				if (activity != null)
				{
					if (m_databaseNames != null)
					{
						for (String database : m_databaseNames)
							writeDatabaseToZip(zipStream, activity, database);
					}
				}
				retVal = true;
			}
			catch (IOException e)
			{
				Log.e(SupportEmailFragment.class.getSimpleName(), "Error writing zip contents", e);
				retVal = false;
			}
			finally
			{
				StreamUtility.closeQuietly(logStream);
				// Closing the ZipOutputStream finishes the archive. Any result other than true
				// then deletes the file, so a partial zip is never attached.
				StreamUtility.closeQuietly(zipStream);
				if (retVal != Boolean.TRUE)
					m_logFile.delete();
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			// Cleared first, so a later onResume starts a fresh task even when there is no context
			// left to report to.
			s_activeInstance = null;

			Context context = null;

			if (m_supportEmailFragment != null)
			{
				context = m_supportEmailFragment.getActivity();
				m_supportEmailFragment.dismissAllowingStateLoss();
				m_supportEmailFragment = null;
			}

			// With no attached activity the result is dropped, and a successful zip stays in the
			// cache.
			if (context == null)
				return;

			// Any other result, including a null from the early cancel check, shows the failure
			// alert instead.
			if (success == Boolean.TRUE && !isCancelled())
			{
				String appTitle = context.getString(R.string.app_title);
				String version = ApplicationUtility.getProductVersion();

				Intent sendIntent = new Intent(Intent.ACTION_SEND)
						.setType("message/rfc822")
						.putExtra(Intent.EXTRA_EMAIL, new String[]
								{
										CommonLogosServices.getProductConfiguration().getSupportEmail()
								})
						.putExtra(Intent.EXTRA_SUBJECT, appTitle + " " + version + " " + context.getString(R.string.support_email_subject));

				// An empty zip is not attached, but the email is still offered.
				if (m_logFile.length() != 0)
					ShareUtility.shareFileInIntent(sendIntent, m_logFile);

				StringBuilder emailTextBuilder = new StringBuilder();
				emailTextBuilder.append(context.getString(R.string.support_email_body));

				// Add appended text
				emailTextBuilder.append("\n\n\n---");

				// The caller's content follows the "---" separator directly, with no newline
				// between them.
				emailTextBuilder.append(m_content);
				emailTextBuilder.append("\n\n");
				emailTextBuilder.append(appTitle);
				emailTextBuilder.append(' ');
				emailTextBuilder.append(version);
				emailTextBuilder.append(" (");
				emailTextBuilder.append(ApplicationUtility.getProductVersionCode());
				emailTextBuilder.append(")");
				emailTextBuilder.append("\nAndroid ");
				emailTextBuilder.append(ApplicationUtility.getOsVersion());
				emailTextBuilder.append('\n');
				emailTextBuilder.append(Build.MANUFACTURER);
				emailTextBuilder.append(' ');
				emailTextBuilder.append(ApplicationUtility.getDeviceModel());
				emailTextBuilder.append(' ');
				emailTextBuilder.append(Build.DEVICE);
				emailTextBuilder.append('\n');
				PackageManifest packageManifest = PackageManifest.tryCreate(context);
				// Uses the install source from the package manifest when one is known. Otherwise
				// it falls back to the stored update channel preference.
				if(null != packageManifest && !StringUtility.isNullOrEmpty(packageManifest.getInstallationSource()))
				{
					emailTextBuilder.append(packageManifest.getInstallationSource());
				}
				else
				{
					emailTextBuilder.append("Install channel");
					emailTextBuilder.append(": ");
					emailTextBuilder.append(UpdateUtility.getUpdateChannelPreference(context));
				}
				sendIntent.putExtra(Intent.EXTRA_TEXT, emailTextBuilder.toString());

				context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.share_menu_title)));
			}
			else
			{
				AlertDialog buildFailedDialog = new AlertDialog.Builder(context)
						.setTitle(R.string.support_email_not_built)
						.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.create();

				buildFailedDialog.show();
			}
		}

		private void setFragment(SupportEmailFragment fragment)
		{
			m_supportEmailFragment = fragment;
		}

		/**
		 * The entry is named after the database. Files of 10 MB or more are skipped: exactly
		 * 10,485,760 bytes is already left out. A missing file reports length 0, so it passes the
		 * size check and is caught by the exists check.
		 */
		private void writeDatabaseToZip(ZipOutputStream zipOutputStream, Context context, String databaseName) throws IOException
		{
			File databaseFile = context.getDatabasePath(databaseName);

			// don't include very large databases (cutoff = 10 MB)
			final long maxDatabaseSize = 10L * 1024L * 1024L;

			if (databaseFile.length() >= maxDatabaseSize)
				return;

			if (!databaseFile.exists())
				return;

			zipOutputStream.putNextEntry(new ZipEntry(databaseName));
			ByteStreams.copy(new FileInputStream(databaseFile), zipOutputStream);
			zipOutputStream.closeEntry();
		}
	}

	private RetrieveLogDataTask m_task;

	/**
	 * Does nothing if a SupportEmailFragment is already registered under the tag. A bundle is
	 * attached only when at least one argument is non-null.
	 */
	public static void showSupportEmailDialog(FragmentManager fragmentManager, String args, ArrayList<String> databaseNames)
	{
		if (!(fragmentManager.findFragmentByTag("SupportEmailFragment") instanceof SupportEmailFragment))
		{
			SupportEmailFragment fragment;
			fragment = new SupportEmailFragment();

			if (args != null || databaseNames != null)
			{
				Bundle bundle = new Bundle();
				if (args != null)
					bundle.putString("content", args);

				if (databaseNames != null)
					bundle.putStringArrayList("databaseNames", databaseNames);

				fragment.setArguments(bundle);
			}

			fragment.show(fragmentManager, "SupportEmailFragment");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.support_email_building)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Looks up the static instance rather than m_task. cancel(false) lets
					// doInBackground run on, and the result is then ignored because of
					// isCancelled.
					RetrieveLogDataTask runningTask = RetrieveLogDataTask.getInstance();
					if (runningTask != null)
						runningTask.cancel(false);

					dismiss();
				}
			})
			.create();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Reuses a task left running by an earlier fragment instance, for example one destroyed by
		// a configuration change.
		m_task = RetrieveLogDataTask.getInstance();
		if (m_task == null)
		{
			String content = getArguments() != null ? getArguments().getString("content") : null;
			ArrayList<String> databaseNames = getArguments() != null ? getArguments().getStringArrayList("databaseNames") : null;

			m_task = OurAsyncTask.execute(new RetrieveLogDataTask(content, databaseNames), new Void[0]);
		}
		m_task.setFragment(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Detaching clears the task's reference, so it never dismisses a fragment or uses an
		// activity that is gone.
		if (m_task != null)
			m_task.setFragment(null);
	}
}
