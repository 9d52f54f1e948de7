/*
 * Hosts the intro pages in a ViewPager, finding each page's fragment through the fragment manager
 * to tell it when it is partly visible and when it is the settled, active page. The adapter offers
 * one page, the Get Started page. A page transformer slides views carrying the ease tag sideways
 * during swipes, farther for views lower on the screen. The fragment also keeps its hidden state
 * across recreation and starts a remote config fetch early for likely first intros, so the skip
 * decision can use it.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.firebase.OurFirebaseRemoteConfig;

import java.util.List;
import java.util.Locale;

public class IntroPagerFragment extends Fragment implements IntroSignInActivity.IntroNavigationHandler
{
	private SectionsPagerAdapter m_adapter;
	private ViewPager m_viewPager;
	private int m_currentPage;
	/**
	 * Null when no InitialPage argument was given.
	 */
	private Integer m_initialPage;
	private boolean m_isProbablyFirstIntro;
	private String m_easeViewTag;
	
	private final ViewPager.OnPageChangeListener m_onPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// position is the leftmost visible page; the page before it is marked out of view and
			// the page at position into view.
			if (position > 0)
			{
				IntroPageFragment fragment = getFragment(position - 1);
				if (fragment != null)
					fragment.setPartiallyInView(false);
			}
			IntroPageFragment fragment = getFragment(position);
			if (fragment != null)
				fragment.setPartiallyInView(true);
			// A nonzero offset means the next page also shows on screen.
			if (positionOffset > 0)
			{
				IntroPageFragment nextFragment = getFragment(position+1);
				if (nextFragment != null)
					nextFragment.setPartiallyInView(true);
			}
			int first = positionOffset > 0 ? position+2 : position+1;
			if (first < 1)
			{
				IntroPageFragment nextFragment = getFragment(first);
				if (nextFragment != null)
					nextFragment.setPartiallyInView(false);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			if (m_currentPage != position)
			{
				IntroPageFragment fragment = getFragment(m_currentPage);
				if (fragment != null)
					fragment.setIsActive(false);
			}
			
			m_currentPage = position;
			IntroPageFragment fragment = getFragment(position);
			if (fragment != null)
				fragment.setIsActive(true);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// The current page is active only while scrolling is idle, so a drag deactivates it
			// until it settles.
			boolean stopped = state == ViewPager.SCROLL_STATE_IDLE;
			IntroPageFragment fragment = getFragment(m_currentPage);
			if (fragment != null)
				fragment.setIsActive(stopped);
		}
	};

	public static IntroPagerFragment newInstance(boolean isProbablyFirstIntro, Integer initialPage)
	{
		Bundle args = new Bundle();
		args.putBoolean("IsProbablyFirstIntro", isProbablyFirstIntro);
		if (initialPage != null)
			args.putInt("InitialPage", initialPage);

		IntroPagerFragment fragment = new IntroPagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_easeViewTag = getResources().getString(R.string.intro_ease_tag);
		m_isProbablyFirstIntro = getArguments().getBoolean("IsProbablyFirstIntro");
		// Read as an Integer so an absent key stays null rather than becoming 0.
		m_initialPage = (Integer)getArguments().get("InitialPage");

		m_adapter = new SectionsPagerAdapter(getFragmentManager());
		
		// IsVisible is written in onSaveInstanceState.
		if (savedInstanceState != null && !savedInstanceState.getBoolean("IsVisible"))
		{
			// Restore the hidden state this fragment had before it was recreated.
			getFragmentManager().beginTransaction().hide(this).commit();
		}
		
		boolean showSkip = CommonLogosServices.getProductConfiguration().supportsAnonymousAuthentication();
		// Same condition the Get Started page checks before it reads remote config.
		if (showSkip && m_isProbablyFirstIntro)
			OurFirebaseRemoteConfig.fetch();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.intro_pager_fragment, container, false);

		m_viewPager = (ViewPager) view.findViewById(R.id.pager);
		m_viewPager.setAdapter(m_adapter);
		m_viewPager.setPageTransformer(false, m_pageTransformer);
		m_viewPager.setOffscreenPageLimit(3);
		m_viewPager.addOnPageChangeListener(m_onPageChangeListener);
		// The starting page is applied only on first creation; after recreation the pager restores
		// its own position.
		if (savedInstanceState == null)
		{
			if (m_initialPage != null)
				m_viewPager.setCurrentItem(m_initialPage);
			else if (!m_isProbablyFirstIntro)
				m_viewPager.setCurrentItem(3);
		}
		
		m_currentPage = m_viewPager.getCurrentItem();
		// ViewPager does not call onPageSelected for the starting item, so it is called here to
		// activate the first page; if that fragment doesn't exist yet, getItem activates it when
		// creating it.
		m_onPageChangeListener.onPageSelected(m_currentPage);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("IsVisible", isVisible());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onForwardPressed()
	{
		m_viewPager.setCurrentItem(m_currentPage + 1);
	}

	private class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment;
			switch (position)
			{
				case 0:
					fragment = IntroGetStartedFragment.newInstance(m_isProbablyFirstIntro, position, 1);
					break;
				
				default:
					throw new IllegalStateException(String.format(Locale.US, "No page number %s", position));
			}
			
			// Covers pages created after onPageSelected has already run for their position.
			if (m_currentPage == position)
				((IntroPageFragment)fragment).setIsActive(true);
			return fragment;
		}

		@Override
		public int getCount()
		{
			return 1;
		}
	}
	
	private IntroPageFragment getFragment(int page)
	{
		// Returns the first page fragment with a matching index, or null when none has been
		// created yet.
		List<Fragment> fragments = getFragmentManager().getFragments();
		if (fragments == null)
			return null;
		
		IntroPageFragment found = null;
		for(Fragment fragment : fragments)
		{
			if (!(fragment instanceof IntroPageFragment))
				continue;

			IntroPageFragment pageFragment = (IntroPageFragment) fragment;
			if(pageFragment.getPage() == page)
			{
				found = pageFragment;
				break;
			}
		}
		return found;
	}
	
	private static List<View> findViewsWithTag(ViewGroup viewGroup, Object tag)
	{
		List<View> views = Lists.newArrayList();
		
		final int childCount = viewGroup.getChildCount();
		// A group that carries the tag is returned alone without searching its children; a tagged
		// child is likewise not searched inside.
		if (tag.equals(viewGroup.getTag()))
		{
			views.add(viewGroup);
			return views;
		}

		for (int i = 0; i < childCount; i++)
		{
			View child = viewGroup.getChildAt(i);
			if (tag.equals(child.getTag()))
				views.add(child);
			else if (child instanceof ViewGroup)
				views.addAll(findViewsWithTag((ViewGroup) child, tag));
		}
		
		return views;
	}
	
	/**
	 * The sign of currentTime is dropped, so callers restore direction; e.g. position 0.5,
	 * totalTime 1, start 0, end 1800 gives 1800 × 0.125 = 225.
	 */
	private static float cubicEaseIn(float currentTime, float totalTime, float startValue, float endValue)
	{
		currentTime = Math.abs(currentTime) / totalTime;
		return Math.abs(endValue - startValue) * currentTime * currentTime * currentTime + startValue;
	}
	
	private final ViewPager.PageTransformer m_pageTransformer = new ViewPager.PageTransformer()
	{
		@Override
		public void transformPage(View page, float position)
		{
			// Pages more than one page width from center are left untouched.
			if (Math.abs(position) > 1.0f)
				return;

			final float pageHeight = page.getMeasuredHeight();
			for (View view : findViewsWithTag((ViewGroup)page, m_easeViewTag))
			{
				int[] point = new int[2];
				view.getLocationOnScreen(point);
				// Distance grows with the view's vertical center on screen relative to page
				// height: a center at half the height gives 200 + 0.5 × 16 × 200 = 1800 pixels.
				float distance = 200 + (point[1] + view.getMeasuredHeight() / 2.0f) / pageHeight * 16 * 200;
				
				float easeShift = cubicEaseIn(position, 1, 0, distance);
				// Pages left of center shift left, pages right of center shift right.
				if (position < 0.0f)
					easeShift *= -1.0f;
				
				view.setTranslationX(easeShift);
			}
		}
	};
}
