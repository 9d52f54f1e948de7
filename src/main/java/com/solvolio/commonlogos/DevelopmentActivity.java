/*
 * Shows the development layout and installs its toolbar as the support action bar after the base
 * activity's onCreate.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

public final class DevelopmentActivity extends ApplicationActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_development);

		m_toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(m_toolbar);
	}
}
