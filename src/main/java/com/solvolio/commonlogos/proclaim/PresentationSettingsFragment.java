/*
 * Runs the Proclaim settings screen, with a master list and a detail pane side by side, or one
 * shared pane on narrow layouts, all held in the child fragment manager. Callbacks from the master
 * list, group list, group details and group search swap detail fragments into place. First-level
 * choices replace the detail pane, and second-level choices are pushed onto the child back stack.
 * A settings listener, registered only while resumed, clears the detail pane when following
 * presentations is turned off. Back presses unwind the child back stack first, while toolbar
 * navigation and the device back callback leave through the screen navigator.
 */
package com.solvolio.commonlogos.proclaim;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solvolio.architecture.BackButtonLifecycleObserver;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.PresentationDetailsFragment;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.AppFeatureInfo;
import com.solvolio.commonlogos.app.IBackButtonListener;
import com.solvolio.commonlogos.signals.ProclaimGroupManager;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.workspace.WorkspaceAnimationFragment;

import kotlin.Unit;

/**
 * Proclaim settings screen.
 */
public final class PresentationSettingsFragment extends WorkspaceAnimationFragment implements IBackButtonListener,
        PresentationSettingsMasterFragment.PresentationSettingItemListener,
        PresentationGroupListener, PresentationSelectedListener,
        PresentationGroupSearchFragment.PresentationGroupSearchResultListener {

    private SettingsModel m_settingsModel;
    /**
     * Set in onCreateView from a layout resource, and read by every pane-switching method, so
     * those methods rely on the view having been created.
     */
    private boolean m_dualPane;

    // Used to hide the right side of the screen when presentations are disabled.
    private final SettingsModel.OnAppSettingsChangedListener m_appSettingsChangedListener = new SettingsModel.OnAppSettingsChangedListener() {
        @Override
        public void onAppSettingsChanged(String settingKey) {
            // Only this key matters, and only turning it off acts; turning following back on
            // leaves the panes as they are.
            if ("FOLLOW_PRESENTATIONS".equals(settingKey)) {
                if (!m_settingsModel.getFollowPresentations()) {
                    hideSecondPane();
                }
            }
        }
    };

    public static PresentationSettingsFragment newInstance() {
        return new PresentationSettingsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched at attach time so it already exists when onResume registers the listener and
        // reads the setting.
        m_settingsModel = LogosServices.getSettingsModel(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_dualPane = getResources().getBoolean(R.bool.presentations_has_two_panes);
        return inflater.inflate(R.layout.presentations_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation the child fragment manager restores the master fragment itself, so adding
        // it again would put a second copy into master_pane.
        if (savedInstanceState == null) {
            Fragment masterFragment = PresentationSettingsMasterFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.master_pane, masterFragment)
                    .commit();
        }

        Toolbar actionBar = view.findViewById(R.id.toolbar);
        // The title is taken from the presentations entry of the product configuration's feature
        // map rather than a string resource.
        actionBar.setTitle(CommonLogosServices.getProductConfiguration().getAppFeatureInfoMap()
                .get(AppFeature.PRESENTATIONS).getTitle());
        actionBar.setNavigationOnClickListener(v -> 
                ScreenNavigator.get(getContext()).goBack());

        // Handle device back button event
        BackButtonLifecycleObserver lifecycleObserver =
                new BackButtonLifecycleObserver(getActivity(), () -> {
                    ScreenNavigator.get(getContext()).goBack();
                    return Unit.INSTANCE;
                });
        getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtility.sendView("/presentations");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setting is read right after registering, so a change made while this screen was
        // paused still clears the detail pane on return.
        m_settingsModel.addOnAppSettingsChangedListener(m_appSettingsChangedListener);
        if (!m_settingsModel.getFollowPresentations()) {
            hideSecondPane();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        m_settingsModel.removeOnAppSettingsChangedListener(m_appSettingsChangedListener);
    }

    @Override
    public boolean onBackPressed() {
        // Handle back pressed events unless this is the last back stack entry.
        if (getActivity() == null) {
            return false;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        // Returns true when a child entry was popped and false when the child stack is empty, so
        // the caller then handles back itself. Single-pane example: master, then group list, then
        // group details gives two entries, so the third back press returns false.
        return fragmentManager.popBackStackImmediate();
    }

    @Override
    public boolean onBackLongPressed() {
        return false;
    }

    @Override
    public void onYourProclaimGroupsSelected() {
        showDetailFragment(PresentationGroupListFragment.newInstance());
    }

    @Override
    public void onNearbyGroupsSelected() {
        showDetailFragment(PresentationNearbyGroupsFragment.newInstance());
    }

    @Override
    public void onActivePresentationSelected(String presentationId, int version) {
        showDetailFragment(PresentationDetailsFragment.newInstance(presentationId, version));
    }

    @Override
    public void onGroupSelected(String groupId, String groupName) {
        showSecondLevelDetailFragment(PresentationGroupDetailsFragment.newInstance(groupId, groupName));
    }

    @Override
    public void onGroupSearchSelected() {
        showSecondLevelDetailFragment(PresentationGroupSearchFragment.newInstance());
    }

    @Override
    public void onPresentationSelected(String presentationId, int revision) {
        showSecondLevelDetailFragment(PresentationDetailsFragment.newInstance(presentationId, revision));
    }

    @Override
    public void onGroupDetailsClosed() {
        // Closing group details acts like back, popping the entry that
        // showSecondLevelDetailFragment pushed for it.
        onBackPressed();
    }

    @Override
    public void onSearchResultClicked(long searchResultGroupId) {
        ProclaimGroupManager groupManager = ProclaimGroupManager.getInstance();
        // The group id is stored in decimal string form, so 42 becomes "42", before the search
        // screen is popped.
        groupManager.addAutoFollowGroupId(String.valueOf(searchResultGroupId));

        onBackPressed();
    }

    private void showDetailFragment(Fragment detailFragment) {
        // With two panes, a first-level detail replaces the detail pane with no back stack entry,
        // so picking other master items builds no history. With one pane, it replaces the master
        // list instead.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(m_dualPane ? R.id.detail_pane : R.id.master_pane,
                        detailFragment);

        // Without a two-pane layout, allow back navigation to the master settings layout.
        if (!m_dualPane) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    private void showSecondLevelDetailFragment(Fragment detailFragment) {
        // Unlike first-level details, this is always added to the back stack in both layouts, so
        // back returns to the first-level screen it was opened from.
        getChildFragmentManager().beginTransaction()
                .replace(m_dualPane ? R.id.detail_pane : R.id.master_pane,
                        detailFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .commit();
    }

    private void hideSecondPane() {
        // A single-pane layout has no separate detail pane to clear.
        if (!m_dualPane) {
            return;
        }

        // Pop a second level fragment off the back stack.
        getChildFragmentManager().popBackStackImmediate();
        // Remove the remaining detail fragment.
        Fragment detailFragment = getChildFragmentManager().findFragmentById(R.id.detail_pane);
        // After the pop, only a first-level detail can be left, since none were put on the back
        // stack, so it has to be removed directly.
        if (detailFragment != null) {
            getChildFragmentManager().beginTransaction().remove(detailFragment).commit();
        }
    }
}
