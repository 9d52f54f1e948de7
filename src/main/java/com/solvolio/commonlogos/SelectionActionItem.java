/*
 * Base for an entry in a selection action list. A subclass builds the entry's view with the given
 * paddings and calls fireOnItemSelected, which passes this item to the callback supplied at
 * construction.
 */
package com.solvolio.commonlogos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvolio.utility.RunnableOfT;

public abstract class SelectionActionItem {

	private final RunnableOfT<SelectionActionItem> m_selectedCallback;

    public SelectionActionItem(RunnableOfT<SelectionActionItem> selectedCallback)
    {
        m_selectedCallback = selectedCallback;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup parent, int verticalPadding, int leftPadding, int rightPadding);

    protected void fireOnItemSelected()
    {
        m_selectedCallback.run(this);
    }
}
