package com.solvolio.commonlogos;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes as soon as it is created.
 */
public class TaskActivationActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Finishes immediately without showing any UI
		finish();
	}
}
