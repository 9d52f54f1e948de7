package com.solvolio.commonlogos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.List;

/**
 * A class that should be derived from to handle sharing application content to
 * device installed apps.
 */
public abstract class ShareIntentBase
{
	private final Context m_context;

	public ShareIntentBase(Context context)
	{
		m_context = context;
	}

	public void generateShareIntentChooser()
	{
		new OurAsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void ... voids)
			{
				// Runs first on the background thread so subclasses can fill the fields read by
				// the generate methods.
				loadDataAsync(getWorkState());

				// First setup the general share intent to find the target apps
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtras(generateLansavioExtras());
				intent.putExtra(Intent.EXTRA_SUBJECT, generateGeneralSubject());
				intent.putExtra(Intent.EXTRA_TEXT, generateGeneralContent());

				List<Intent> targetIntents = Lists.newArrayList();
				List<String> packageNames = Lists.newArrayList();
				List<ResolveInfo> resInfos = m_context.getPackageManager().queryIntentActivities(intent, 0);
				for (int i = 0; i < resInfos.size(); i++)
				{
					ResolveInfo resolveInfo = resInfos.get(i);

					// Keeps at most one custom target per package, the first one that gets a
					// custom intent.
					if (!packageNames.contains(resolveInfo.activityInfo.packageName))
					{
						// Add an explicit intent for each app on the device
						Intent targetShareIntent = getShareIntent(resolveInfo);
						if (targetShareIntent != null)
						{
							packageNames.add(resolveInfo.activityInfo.packageName);
							targetIntents.add(targetShareIntent);
						}
					}
				}

				Intent chooserIntent =
						Intent.createChooser(intent,
											 m_context.getResources().getString(R.string.share_menu_title));

				// The chooser always lists every app that accepts plain text; the custom intents
				// are added as extra initial entries.
				if (!targetIntents.isEmpty())
				{
					Parcelable[] targetIntentsArray = targetIntents.toArray(new Parcelable[0]);
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntentsArray);
				}

				// Started from the background thread, using the context passed in.
				m_context.startActivity(chooserIntent);
				return null;
			}
		}.execute();
	}

	/**
	 * Gets a Intent for a given app for the Share Menu target
	 *
	 * @param resInfo ResolveInfo for the target app to generate the Share menu item
	 * @return Intent with the correct content for the given app, null for targets we don't support sharing to
	 */
	private Intent getShareIntent(ResolveInfo resInfo)
	{
		String packageName = resInfo.activityInfo.packageName;
		Intent targetShareIntent = new Intent(Intent.ACTION_SEND).setPackage(packageName);
		targetShareIntent.setType("text/plain");

		// Package matching is by substring and checked in this order, so a name containing both
		// "facebook" and "twitter" gets Facebook content.
		if (packageName.contains("facebook"))
		{
			targetShareIntent.putExtra(Intent.EXTRA_TEXT, generateFacebookContent());
			return targetShareIntent;
		}

		if (packageName.contains("twitter"))
		{
			targetShareIntent.putExtra(Intent.EXTRA_TEXT, generateTwitterContent());
			return targetShareIntent;
		}

		// Gmail ("com.google.android.gm") and email clients with "email" in their package name.
		if (packageName.contains("com.google.android.gm") || packageName.contains("email"))
		{
			targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, generateEmailSubject());
			targetShareIntent.putExtra(Intent.EXTRA_TEXT, generateEmailContent());
			return targetShareIntent;
		}

		// We have no custom handling for this app
		return null;
	}

	/*
	Methods that child classes must override
	 */

	protected abstract String generateGeneralSubject();

	protected abstract String generateEmailSubject();

	protected abstract CharSequence generateGeneralContent();

	protected abstract String generateTwitterContent();

	protected abstract CharSequence generateEmailContent();

	protected abstract CharSequence generateFacebookContent();

	protected abstract Bundle generateLansavioExtras();


	/**
	 * Override this to load any data needed to generate content.
	 * Store the generated content in fields.
	 */
	protected void loadDataAsync(WorkState workState)
	{
		// Default does nothing.
	}
}
