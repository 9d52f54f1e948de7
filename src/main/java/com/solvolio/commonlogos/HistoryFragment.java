/*
 * Hosts the history screen as a master list with a detail view, using two panes or one depending
 * on a boolean resource. On first creation it adds the master list as a child fragment. Opening
 * details either fills the second pane or replaces the master and pushes a child back-stack entry.
 * A resource id passed at creation is applied once, on the first resume, by selecting that item
 * and opening its details. The toolbar arrow and the lifecycle back observer both call goBack,
 * which pops child fragments before it leaves the screen.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solvolio.architecture.BackButtonLifecycleObserver;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.StringUtility;
import com.solvolio.workspace.WorkspaceAnimationFragment;

import kotlin.Unit;

/**
 * A fragment that displays the history screen.
 */
public class HistoryFragment extends WorkspaceAnimationFragment {
    /**
     * Key under which newInstance stores the initial resource id and onCreateView reads it back.
     */
    private static final String ARG_RESOURCE_ID = "ResourceId";
    
    /**
     * Initial selection from the arguments; onResume applies it and then sets it to null, so later
     * resumes do not reopen it.
     */
    private String m_resourceId;
    /**
     * True when the layout has separate master and detail containers; openHistoryDetails uses it
     * to choose the target container and whether to add a back-stack entry.
     */
    private boolean m_dualPane;
    private Toolbar m_toolbar;
    
    /**
     * Creates a new instance of this fragment.
     * 
     * @param resourceId the resource to select initially, or null.
     * @return a new instance of this fragment.
     */
    public static HistoryFragment newInstance(String resourceId) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RESOURCE_ID , resourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_dualPane = getResources().getBoolean(R.bool.history_has_two_panes);
        // getArguments is only non-null when the fragment was built through newInstance, so other
        // construction would fail here.
        m_resourceId = getArguments().getString(ARG_RESOURCE_ID);
        return inflater.inflate(R.layout.history_model_layout, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only on first creation; after recreation the child fragment manager restores the master
        // fragment itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            HistoryMasterFragment masterFragment = HistoryMasterFragment.newInstance();
            getChildFragmentManager()
                .beginTransaction()
                .add(R.id.history_master_container, masterFragment)
                .commit();
        }

        m_toolbar = view.findViewById(R.id.toolbar);
        m_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        setMainTitle();

        // The observer takes a Kotlin function, so the lambda must return Unit.INSTANCE after
        // calling goBack.
        BackButtonLifecycleObserver observer = new BackButtonLifecycleObserver(getActivity(), () -> {
            goBack();
            return Unit.INSTANCE;
        });
        getLifecycle().addObserver(observer);
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtility.sendView("/history");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null or empty id selects nothing; because the field is cleared right after, only the
        // first resume ever applies it.
        if (!StringUtility.isNullOrEmpty(m_resourceId))
            setSelectedItem(m_resourceId);

        m_resourceId = null;
    }

    public boolean goBack() {
        // A successful pop means a single-pane detail view was closed, so the master title is
        // restored. With nothing to pop, or no activity attached, the whole screen is left through
        // the navigator. It always returns true, so back is reported as handled.
        if (getActivity() == null || !getChildFragmentManager().popBackStackImmediate())
            ScreenNavigator.get(getContext()).goBack();
        else
            setMainTitle();
        return true;
    }
    
    public void openHistoryDetails(String resourceId) {
        HistoryDetailFragment detailFragment = HistoryDetailFragment.newInstance(resourceId);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
        .replace(
            m_dualPane ? R.id.history_details_container : R.id.history_master_container,
            detailFragment);
        // In dual-pane mode the master stays visible, so no back entry is needed. In single-pane
        // mode the entry lets goBack return from details to the master.
        if (!m_dualPane) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void navigateToEntry(HistoryItem historyItem) {
        // Leaves the history screen first, then routes the saved reading arguments through the
        // workspace manager to a SIMILAR location.
        ScreenNavigator.get(getContext()).goBack();

        CommonLogosServices.getWorkspaceManager()
            .route(historyItem.getSourceItem().getReadingFeatureArguments(),
                OpenLocation.SIMILAR, false);
    }

    private void setSelectedItem(String resourceId) {
        // Acts only while the master container holds the master fragment; in single-pane mode,
        // once details have replaced it, nothing is selected or opened.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.history_master_container);
        if (fragment instanceof HistoryMasterFragment) {
            HistoryMasterFragment master = (HistoryMasterFragment) fragment;
            master.setSelectedItem(resourceId);
            openHistoryDetails(resourceId);
        }
    }

    private void setMainTitle() {
        m_toolbar.setTitle(CommonLogosServices.getProductConfiguration().getAppFeatureInfoMap().get(AppFeature.HISTORY).getTitle());
    }
}
