/*
 * A minimal options menu model for a pane. add() builds an item from group id, item id, order and
 * title and appends it to an internal list, and size and getItem expose the items by index. One
 * listener is stored for callers to dispatch item selections to; the menu itself never calls it.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import com.google.common.collect.Lists;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.List;

/** Similar to {@link android.view.Menu}. */
public final class PaneMenu
{

	public interface PaneMenuItemListener
	{
		void onPaneOptionsItemSelected(PaneMenuItem item);
	}

	public static final class PaneMenuItem
	{
		public void setIcon(Drawable icon)
		{
			m_icon = icon;
		}

		public void setIcon(int iconId)
		{
			setIcon(ApplicationUtility.getApplicationContext().getResources().getDrawable(iconId));
		}

		public int getGroupId()
		{
			return m_groupId;
		}

		public CharSequence getTitle()
		{
			return m_title;
		}

		public Drawable getIcon()
		{
			return m_icon;
		}

		public int getItemId()
		{
			return m_itemId;
		}

		public int getOrder()
		{
			return m_order;
		}

		private int m_groupId;
		private int m_itemId;
		private int m_order;
		private CharSequence m_title;
		private Drawable m_icon;
	}

	@Keep
	public PaneMenu(String trackerEventCategory, String trackerOverflowEvent)
	{
		this();
	}

	public PaneMenu()
	{
	}
	
	public void setPaneMenuItemListener(PaneMenuItemListener listener)
	{
		m_listener = listener;
	}
	
	public PaneMenuItemListener getPaneMenuItemListener()
	{
		return m_listener;
	}

	public PaneMenuItem add(int groupId, int itemId, int order, int titleResId)
	{
		// The title resource id is resolved to a string through the application context before
		// delegating to the CharSequence overload.
		return add(groupId, itemId, order, ApplicationUtility.getApplicationContext().getString(
				titleResId));
	}

	public PaneMenuItem add(int groupId, int itemId, int order, CharSequence title)
	{
		PaneMenuItem paneMenuItem = new PaneMenuItem();

		paneMenuItem.m_groupId = groupId;
		paneMenuItem.m_itemId = itemId;
		paneMenuItem.m_order = order;
		paneMenuItem.m_title = title;

		// Items are not sorted by their order value. getItem returns them in the order added, and
		// duplicate item ids are kept as separate entries.
		m_paneMenuItems.add(paneMenuItem);

		return paneMenuItem;
	}

	public int size()
	{
		return m_paneMenuItems.size();
	}

	public PaneMenuItem getItem(int index)
	{
		return m_paneMenuItems.get(index);
	}
	
	private final List<PaneMenuItem> m_paneMenuItems = Lists.newArrayList();
	private PaneMenuItemListener m_listener;
}
