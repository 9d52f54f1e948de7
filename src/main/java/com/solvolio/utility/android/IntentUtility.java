/*
 * Opens a URL in whatever activity handles a view intent. The string form normalizes the scheme
 * and passes the parsed Uri to the Uri form, which does the launch.
 */
package com.solvolio.utility.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.common.base.Strings;

import java.util.Locale;

/**
 * Utility methods for creating and validating Intents.
 */
public final class IntentUtility
{
	private IntentUtility()
	{
	}

	/**
	 * Validate the string, create a Uri representation, and start an Activity to handle the intent.
	 */
	public static void openUrlInBrowser(Context ctx, String internetUrl)
	{
		if (Strings.isNullOrEmpty(internetUrl))
		{
			Log.w("IntentUtility", "Ignoring request to open browser, specified url was null or empty.");
		}
		else
		{
			String lowerUrl = internetUrl.toLowerCase(Locale.US);
			String url;
			if (lowerUrl.startsWith("http://"))
				url = "http://" + internetUrl.substring(7);
			else if (lowerUrl.startsWith("https://"))
				url = "https://" + internetUrl.substring(8);
			else
				url = "http://" + internetUrl;
			Uri uri = Uri.parse(url);
			Log.i("IntentUtility", "Converted " + uri + " from " + url);
			openUrlInBrowser(ctx, uri);
		}
	}

	public static void openUrlInBrowser(Context ctx, Uri uri)
	{
		if (ctx == null)
			Log.e("IntentUtility", "openUrlInBrowser context=null");
		else
		{
			try
			{
				Log.i("IntentUtility", "Launching Intent.ACTION_VIEW with " + uri);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Starting an activity from a context that is not an Activity requires the
				// new-task flag, or startActivity throws.
				if (!(ctx instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
			catch (ActivityNotFoundException ex)
			{
				// If no app can handle the intent, the failure is only logged and the caller is
				// not told.
				Log.w("IntentUtility", "Could not open url in browser", ex);
			}

		}
	}
}
