/*
 * A popup action item drawn as a single image. createView inflates the image layout and pads the
 * image, using one value for both top and bottom. It then sets the drawable and an optional
 * content description, and makes the root view focusable and clickable. Clicking the root calls
 * fireOnItemSelected on the SelectionActionItem base.
 */
package com.solvolio.commonlogos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvolio.utility.RunnableOfT;

public final class ImageSelectionActionItem extends SelectionActionItem
{
    public ImageSelectionActionItem(RunnableOfT<SelectionActionItem> instigator,
                                    int contentDescriptionResourceId,
                                    int drawableResourceId)
    {
        super(instigator);

        m_contentDescriptionResId = contentDescriptionResourceId;
        m_drawablResId = drawableResourceId;
    }

    @Override
    public View createView(LayoutInflater inflater,
                               ViewGroup parent,
                               int topAndBottomPadding,
                               int leftPadding,
                               int rightPadding)
    {
        View result = inflater.inflate(com.solvolio.sharedresourcedisplay.R.layout.action_popup_image_item, parent, false);

        ImageView actionItemView = (ImageView)result.findViewById(com.solvolio.sharedresourcedisplay.R.id.action_popup_item);
        actionItemView.setPadding(leftPadding, topAndBottomPadding, rightPadding, topAndBottomPadding);

        // A description id of 0 means none was supplied, so the content description is left unset
        // rather than looking up resource 0.
        if (m_contentDescriptionResId != 0)
        {
            actionItemView.setContentDescription(inflater.getContext().getText(m_contentDescriptionResId));
        }

        actionItemView.setImageResource(m_drawablResId);

        result.setOnClickListener(m_clickListener);

        result.setFocusable(true);
        result.setClickable(true);

        return result;
    }

    private final int m_contentDescriptionResId;
    private final int m_drawablResId;
    /**
     * One listener is created per item and reused by each view it creates, forwarding clicks to
     * the base class's selection callback.
     */
    private final View.OnClickListener m_clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            fireOnItemSelected();
        }
    };
}
