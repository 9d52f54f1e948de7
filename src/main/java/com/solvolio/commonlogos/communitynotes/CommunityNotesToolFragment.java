/*
 * Shows a list of groups and, when one is picked, that group's details, both as child fragments of
 * this screen. A resource flag decides between two panes and one: with two panes the details fill
 * their own container, and with one they replace the list and go on the child back stack. The
 * toolbar's navigation button pops that stack first and leaves the screen only when nothing was
 * popped. openGroupDetails relies on the pane flag read in onCreateView, so it must run after the
 * view exists.
 */
package com.solvolio.commonlogos.communitynotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.TrackerUtility;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.AppFeatureInfo;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.workspace.WorkspaceAnimationFragment;

/**
 * Hosts CommunityNotesToolMasterFragment and CommunityNotesToolDetailFragment.
 */
public class CommunityNotesToolFragment extends WorkspaceAnimationFragment
{
    /**
     * Read in onCreateView; decides which container openGroupDetails replaces and whether a back
     * stack entry is recorded.
     */
    private boolean m_dualPane;

    public CommunityNotesToolFragment()
    {
        // Required empty public constructor
    }

    public static CommunityNotesToolFragment newInstance()
    {
        return new CommunityNotesToolFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        m_dualPane = this.getResources().getBoolean(R.bool.community_notes_tool_has_two_panes);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_community_notes_tool, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager restores its fragments after recreation, so the master is
        // added only on a fresh start, which avoids a second list.
        if (savedInstanceState == null)
        {
            CommunityNotesToolMasterFragment masterFragment = CommunityNotesToolMasterFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.community_notes_tool_master_container, masterFragment).commit();
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppFeatureInfo communityNotesAppFeature = CommonLogosServices.getProductConfiguration().getAppFeatureInfoMap().get(AppFeature.COMMUNITY_NOTES);
        toolbar.setTitle(communityNotesAppFeature.getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A successful pop means single-pane details were showing, so the list comes back
                // and the title is reset; with nothing to pop, or no activity, the navigator
                // leaves the screen.
                if (getActivity() == null || !getChildFragmentManager().popBackStackImmediate())
                {
                    ScreenNavigator.get(getContext()).goBack();
                }
                else
                {
                    getActivity().setTitle(R.string.community_notes_title);
                }
            }
        });
    }


    @Override
    public void onStart()
    {
        super.onStart();

        TrackerUtility.sendView("/communityNotesTool");
    }

    public void openGroupDetails(Group group)
    {
        CommunityNotesToolDetailFragment detailFragment = CommunityNotesToolDetailFragment.newInstance(group.name, group.token);
        // With one pane the list is replaced and the entry is kept so back restores it; with two
        // panes the list stays visible and each pick just swaps the details.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().replace(m_dualPane ? R.id.community_notes_tool_details_container : R.id.community_notes_tool_master_container, detailFragment);

        if (!m_dualPane)
        {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }
}
