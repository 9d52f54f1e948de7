/*
 * Shows the reference-range list inside a ViewFlipper and swaps in a builder view model when a
 * range is being added. Tapping a row reports its position and then dismisses. Long-pressing a
 * user-defined row offers deletion through the adapter. The add button creates the builder, drives
 * its lifecycle by hand, flips to its view and hides the button. The finish callback and
 * backPressed undo each of these steps. setAddRangeButton must be called before the add button is
 * used or backPressed removes a builder, because toggleAddRangeVisibility dereferences the stored
 * button.
 */
package com.solvolio.commonlogos.search.referencerange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.solvolio.commonlogos.R;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.BundleUtility;
import com.solvolio.utility.android.StandardViewModel;

public class ReferenceRangeViewModel extends StandardViewModel
{
    private ReferenceRangeAdapter m_referenceRangeAdapter;
    private ListView m_referenceRangeList;

    private ViewFlipper m_viewFlipper;
    private View m_addRangeButton;

    private final Runnable m_dismissCallback;
    private final RunnableOfT<String> m_setTitleCallback;
    private final RunnableOfT<Integer> m_referenceRangeSelectedCallback;

    private ReferenceRangeBuilderViewModel m_referenceRangeBuilderModel;

    public ReferenceRangeViewModel(ReferenceRangeAdapter referenceRangeAdapter, RunnableOfT<Integer> referenceRangeSelectedCallback, Runnable dismissCallback, RunnableOfT<String> setTitleCallback)
    {
        m_referenceRangeAdapter = referenceRangeAdapter;

        m_dismissCallback = dismissCallback;
        m_setTitleCallback = setTitleCallback;
        m_referenceRangeSelectedCallback = referenceRangeSelectedCallback;
    }

    /**
     * Reports the selection before dismissing, so the receiver sees the position while the list is
     * still shown.
     */
    private AdapterView.OnItemClickListener m_listItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            m_referenceRangeSelectedCallback.run(position);
            m_dismissCallback.run();
        }
    };

    private AdapterView.OnItemLongClickListener m_listItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
        {
            // Returning false leaves built-in rows' long-presses unconsumed, so only user-defined
            // ranges can be deleted.
            if(!m_referenceRangeAdapter.isPositionForUserDefinedRange(position))
                return false;

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.delete_range)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The position captured from the long-press is used when Delete is
                            // tapped, and the adapter handles the actual removal.
                            m_referenceRangeAdapter.remove(position);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });

            builder.create().show();

            return true;
        }
    };

    private View.OnClickListener m_addRangeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A fresh builder is made for each add. It is attached, created with no saved state,
            // and given its view inside the flipper, in that order, before it is subscribed to the
            // remaining lifecycle callbacks.
            m_referenceRangeBuilderModel = new ReferenceRangeBuilderViewModel(m_setTitleCallback, m_finishedAddingRangeCallback);

            m_referenceRangeBuilderModel.onContextAttach(getContext());
            m_referenceRangeBuilderModel.onCreate(null);
            m_referenceRangeBuilderModel.onCreateView(getLayoutInflater(), m_viewFlipper, BundleUtility.getSubBundle(null, "ReferenceRangeBuilderViewModel"));

            getViewModelManager().subscribeToPostCreationLifecycleCallbacks(m_referenceRangeBuilderModel, "ReferenceRangeBuilderViewModel");

            // The builder's view is the child after the list, so showNext brings it into view.
            m_viewFlipper.showNext();

            toggleAddRangeVisibility();
        }
    };

    @Override
    protected void onCreateViewCore(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setView(R.layout.reference_range_list, container);

        // The container passed in must be a ViewFlipper, otherwise this cast throws.
        m_viewFlipper = (ViewFlipper)container;
        m_referenceRangeList = (ListView)m_viewFlipper.findViewById(R.id.reference_range_listview);
        m_referenceRangeList.setAdapter(m_referenceRangeAdapter);
        m_referenceRangeList.setOnItemClickListener(m_listItemClickListener);
        m_referenceRangeList.setOnItemLongClickListener(m_listItemLongClickListener);

        m_setTitleCallback.run(getContext().getString(R.string.passages));
    }

    @Override
    protected void onCloseCore()
    {
        // The adapter is dropped on close, so list callbacks arriving afterwards would hit a null
        // adapter.
        m_referenceRangeAdapter = null;
    }

    public void setAddRangeButton(View addRangeButton)
    {
        m_addRangeButton = addRangeButton;
        m_addRangeButton.setOnClickListener(m_addRangeClickListener);
    }

    public void toggleAddRangeVisibility()
    {
        // This flips rather than sets visibility, so calls must stay paired: once when the builder
        // appears, and once when it is torn down.
        if (m_addRangeButton.getVisibility() == View.VISIBLE)
        {
            m_addRangeButton.setVisibility(View.GONE);
        }
        else
        {
            m_addRangeButton.setVisibility(View.VISIBLE);
        }
    }

    private final Runnable m_finishedAddingRangeCallback = new Runnable()
    {
        @Override
        public void run()
        {
            // Refreshes the list so the new range appears, then reuses backPressed to tear the
            // builder down.
            m_referenceRangeAdapter.refreshAllReferenceRanges();
            backPressed();
        }
    };

    public boolean backPressed()
    {
        if (m_referenceRangeBuilderModel != null)
        {
            // If the builder handles back itself, the builder stays shown. Otherwise the flipper
            // returns to the list and removes its last child, the builder's view. Then the title
            // is restored, the builder is unsubscribed and closed, and the add button is shown
            // again.
            if (!m_referenceRangeBuilderModel.backPressed())
            {
                m_viewFlipper.showPrevious();
                m_viewFlipper.removeViewAt(m_viewFlipper.getChildCount() - 1);

                m_setTitleCallback.run(getContext().getString(R.string.passages));

                getViewModelManager().unsubscribeFromLifecycleCallbacks(m_referenceRangeBuilderModel);

                m_referenceRangeBuilderModel.close();
                m_referenceRangeBuilderModel = null;
                toggleAddRangeVisibility();
            }

            // True whenever a builder existed, so the caller treats back as handled. False lets
            // the caller handle back, for example by closing the dialog.
            return true;
        }

        return false;
    }
}
