/*
 * Popup action item that shows a label from a string resource id. Clicking the inflated view fires
 * the item-selected callback handed to the base class.
 */
package com.solvolio.commonlogos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolio.utility.RunnableOfT;

/**
 * A SelectionActionItem subclass for text items.
 */
public class TextSelectionActionItem extends SelectionActionItem
{
	private int m_titleId;

	public TextSelectionActionItem(RunnableOfT<SelectionActionItem> onItemSelected, int titleId)
	{
		super(onItemSelected);
		this.m_titleId = titleId;
	}

	private int getTitleId()
	{
		return m_titleId;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent, int verticalPadding, int leftPadding, int rightPadding)
	{
		// Inflated with attachToRoot false, so the caller decides when to add the view to the
		// parent.
		View itemView = inflater.inflate(com.solvolio.sharedresourcedisplay.R.layout.action_popup_text_item, parent, false);
		TextView itemText = (TextView) itemView.findViewById(com.solvolio.sharedresourcedisplay.R.id.action_popup_item);
		// Padding goes on the text view, so vertical padding is the same at the top and bottom.
		itemText.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
		itemText.setText(getTitleId());
		itemView.setOnClickListener(m_onClickListener);
		itemView.setFocusable(true);
		itemView.setClickable(true);
		return itemView;
	}

	/**
	 * Shared by every view this item creates. Each click forwards to the base class's selection
	 * callback.
	 */
	private final View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			fireOnItemSelected();
		}
	};
}
