/*
 * Hosts the reference-range chooser as a large dialog whose toolbar shows the current page title
 * and whose navigation button closes it. onCreate builds a ReferenceRangeViewModel from the
 * adapter and selection callback, so setReferenceRangeAdapter and
 * setReferenceRangeSelectedCallbacks must be called before onCreate, or null is passed instead.
 * onCreateView inflates the frame, hands the view model its add-range button and content area, and
 * subscribes it to later lifecycle callbacks; dismissSelf undoes that subscription.
 */
package com.solvolio.commonlogos.search.referencerange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.solvolio.architecture.LargeDialogFragmentBase;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.R;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.BundleUtility;

public class ReferenceRangeFragment extends LargeDialogFragmentBase {
    private ReferenceRangeViewModel m_referenceRangeViewModel;

    private Toolbar m_toolbar;
    private ApplicationActivity m_activity;

    private ReferenceRangeAdapter m_referenceRangeAdapter;
    private RunnableOfT<Integer> m_referenceRangeSelectedCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = (ApplicationActivity)getActivity();

        // The view model receives the fields' current values here, so setting them after this
        // point does not reach it.
        m_referenceRangeViewModel = new ReferenceRangeViewModel(m_referenceRangeAdapter, m_referenceRangeSelectedCallback, m_dismissCallback, m_setTitleCallback);
        m_referenceRangeViewModel.onContextAttach(m_activity);
        m_referenceRangeViewModel.onCreate(BundleUtility.getSubBundle(savedInstanceState, "ReferenceRangeViewModel"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.reference_range_main, container);

        m_toolbar = (Toolbar)root.findViewById(R.id.toolbar);
        m_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelf();
            }
        });

        // specifically call setAddRangeButton before calling onCreateView
        m_referenceRangeViewModel.setAddRangeButton(root.findViewById(R.id.add_range_button));

        ViewGroup content = (ViewGroup)root.findViewById(R.id.main_view);

        // Saved state for the view model lives under its own sub-bundle key, the same key used in
        // onCreate.
        m_referenceRangeViewModel.onCreateView(inflater, content, BundleUtility.getSubBundle(savedInstanceState, "ReferenceRangeViewModel"));
        m_activity.getViewModelManager().subscribeToPostCreationLifecycleCallbacks(m_referenceRangeViewModel, "ReferenceRangeViewModel");
        return root;
    }

    public void setReferenceRangeAdapter(ReferenceRangeAdapter referenceRangeAdapter) {
        m_referenceRangeAdapter = referenceRangeAdapter;
    }

    public void setReferenceRangeSelectedCallbacks(RunnableOfT<Integer> referenceRangeSelectedCallback) {
        m_referenceRangeSelectedCallback = referenceRangeSelectedCallback;
    }

    private void dismissSelf() {
        // Avoid NPE
        if (m_referenceRangeViewModel != null) {
            m_activity.getViewModelManager().unsubscribeFromLifecycleCallbacks(m_referenceRangeViewModel);
            m_referenceRangeViewModel.close();
            m_referenceRangeViewModel = null;
        }
        dismiss();
    }

    private final Runnable m_dismissCallback = new Runnable() {
        @Override
        public void run() {
            dismissSelf();
        }
    };

    private final RunnableOfT<String> m_setTitleCallback = new RunnableOfT<String>() {
        @Override
        public void run(String title) {
            // m_toolbar is assigned in onCreateView, so titles set through this callback need the
            // view to exist.
            m_toolbar.setTitle(title);
        }
    };
}
