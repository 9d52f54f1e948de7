/*
 * Adds page position to intro fragments: index and count come from the arguments, are checked on
 * create, and drive the circle indicator; the two visibility hooks do nothing unless overridden.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.view.View;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.view.CircleIndicator;

public abstract class IntroPageFragment extends IntroFragmentBase
{
	protected static final String c_pageKey = "Page";
	protected static final String c_pageCountKey = "PageCount";
	
	private int m_page;
	private int m_pageCount;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// A missing page defaults to -1 and a missing count to 0, so both checks below throw
		// IllegalArgumentException when the keys were not supplied.
		m_page = args.getInt(c_pageKey, -1);
		m_pageCount = args.getInt(c_pageCountKey);
		Preconditions.checkArgument(m_page >= 0);
		Preconditions.checkArgument(m_pageCount > 0);
	}
	
	public void setPartiallyInView(boolean isPartiallyInView)
	{
		
	}
	
	public void setIsActive(boolean isActive)
	{
		
	}
	
	protected int getPage()
	{
		return m_page;
	}
	
	@Override
	public void onContentViewCreated(View view)
	{
		CircleIndicator indicator = (CircleIndicator)view.findViewById(R.id.indicator);
		indicator.setItemCount(m_pageCount);
		indicator.setCurrentItem(m_page);
	}
}
