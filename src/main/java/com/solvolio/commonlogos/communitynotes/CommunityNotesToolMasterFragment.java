/*
 * Loads the groups the user has joined in the background, sorts them and shows them in a list
 * whose rows carry a name, description and avatar. A loader on the activity's LoaderManager,
 * always under id 12, does the fetch and fills the adapter. The loader is restarted when the user
 * changes and when the network comes back. A network monitor runs only between onResume and
 * onPause and swaps the empty-list text for a connection message while offline. A tap on a row is
 * passed to the parent CommunityNotesToolFragment, which opens the details.
 */
package com.solvolio.commonlogos.communitynotes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosListFragment;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.web.AccountService;
import com.solvolio.digitallibrary.web.SearchableRelationship;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.documents.contracts.accounts.GroupResults;
import com.solvolio.utility.android.BitmapLruCache;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.OurAsyncTaskLoader;
import com.solvolio.utility.android.SharedRequestQueue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommunityNotesToolMasterFragment extends LogosListFragment
{
    private NetworkConnectivityMonitor m_networkMonitor;
    /**
     * Assigned only in getAdapter, so the loader callbacks and the click listener expect that
     * method to have run first.
     */
    private GroupAdapter m_adapter;
    /**
     * Empty until onActivityCreated fills it from resources, so getEmptyViewText returns an empty
     * string before then.
     */
    private String m_noGroupsText = "";

    public CommunityNotesToolMasterFragment()
    {
        // Required empty public constructor
    }

    public static CommunityNotesToolMasterFragment newInstance()
    {
        CommunityNotesToolMasterFragment fragment = new CommunityNotesToolMasterFragment();
        fragment.setArguments(LogosListFragment.getArguments(true));
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        m_noGroupsText = getString(R.string.no_groups);
        // The same id 12 is used by restartLoader and checked in onLoadFinished, so all three must
        // stay in step.
        getActivity().getSupportLoaderManager().initLoader(12, null, m_loaderCallbacks);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A new monitor is made on each resume and stopped in onPause, so listening happens only
        // while the fragment is in the foreground.
        m_networkMonitor = new NetworkConnectivityMonitor(getActivity());
        m_networkMonitor.startMonitoring(m_onNetworkConnectionChanged);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        m_networkMonitor.stopMonitoring();
    }

    @Override
    protected ListAdapter getAdapter()
    {
        if (m_adapter == null)
        {
            m_adapter = new GroupAdapter(getActivity());
        }

        return m_adapter;
    }

    @Override
    protected String getEmptyViewText()
    {
        return m_noGroupsText;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener()
    {
        return m_onItemClickListener;
    }

    @Override
    protected boolean hasTwoPanes()
    {
        return getResources().getBoolean(R.bool.community_notes_tool_has_two_panes);
    }

    @Override
    protected void onUserChanged()
    {
        getActivity().getSupportLoaderManager().restartLoader(12, null, m_loaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<List<Group>> m_loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Group>>()
    {
        @Override
        public Loader<List<Group>> onCreateLoader(int id, Bundle args)
        {
            return new GroupLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Group>> loader, List<Group> groups)
        {
            // The adapter is cleared before the id check's body adds rows, so a reload replaces
            // the list instead of appending to it.
            if(loader.getId() == 12)
            {
                m_adapter.clear();
                // A null result leaves the list empty and returns before the empty text is set.
                if(groups == null) return;
                for (final Group group : groups)
                {
                    m_adapter.add(group);
                }

                getEmptyView().setText(getEmptyViewText());
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Group>> loader)
        {

        }
    };

    private final AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Group group = m_adapter.getItem(position);
            getListView().clearChoices();
            // The row stays checked only with two panes, where the list is shown next to the
            // chosen group's details. The cast below needs this fragment to be a child of
            // CommunityNotesToolFragment.
            if (hasTwoPanes())
            {
                getListView().setItemChecked(position, true);
            }

            ((CommunityNotesToolFragment)getParentFragment()).openGroupDetails(group);
        }
    };

    private final NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener m_onNetworkConnectionChanged = new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener()
    {
        @Override
        public void onNetworkConnectivityChanged(boolean wasConnected, boolean newConnected, boolean wasWifi, boolean newWifi)
        {
            // Connectivity events can arrive after the fragment has lost its activity; without
            // this check getString and the loader call would have no activity to use.
            if (getActivity() == null) return;

            TextView emptyView = getEmptyView();

            // While offline the empty view explains that a connection is needed; once connected it
            // goes back to the normal text and the groups are fetched again.
            String emptyText = newConnected ? getEmptyViewText() : getString(R.string.feature_requires_connection);
            emptyView.setText(emptyText);
            if(newConnected)
            {
                getActivity().getSupportLoaderManager().restartLoader(12, null, m_loaderCallbacks);
            }
        }
    };

    /**
     * Runs on a background thread through OurAsyncTaskLoader, and returns a sorted copy of the
     * fetched groups, or null when the service gives no results.
     */
    private static final class GroupLoader extends OurAsyncTaskLoader<List<Group>>
    {
        public GroupLoader(Context context)
        {
            super(context);
        }

        @Override
        public List<Group> loadInBackgroundCore()
        {
            String tag = "CommunityNotesToolMasterFragment";
            Log.i(tag, "Requesting groups");

            AccountService accounts = new AccountService();
            GroupResults groups = accounts.getGroups(null, null, null, SearchableRelationship.joinedRelationships(), null,
                    100, null, null, null);
            // The service is closed as soon as the one request returns, before the results are
            // sorted.
            accounts.close();

            Log.i(tag, "Received groups");

            if (groups == null)
            {
                return null;
            }

            // pinned groups first, then ordered by token
            List<Group> sortedGroups = Lists.newArrayList(groups.groups);
            // Example: a pinned group with token "b" comes before an unpinned one with token "a";
            // two groups that are both pinned, or both not, are ordered by token alone.
            Collections.sort(sortedGroups, new Comparator<Group>()
            {
                @Override
                public int compare(Group group1, Group group2)
                {
                    if (group1.isPinned == group2.isPinned) return group1.token.compareTo(group2.token);
                    return group1.isPinned ? -1 : 1;
                }
            });

            return sortedGroups;
        }

        @Override
        public String getLoadingFinishedIntentAction()
        {
            return null;
        }

        @Override
        public String getLoadingStartedIntentAction()
        {
            return null;
        }
    }

    /**
     * Keeps a row's child views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder
    {
        public NetworkImageView groupAvatar;
        public TextView groupName;
        public TextView groupDescription;
    }

    private class GroupAdapter extends ArrayAdapter<Group>
    {
        private final LayoutInflater m_inflater;
        /**
         * Each adapter owns its in-memory bitmap cache, so images are cached only for this
         * adapter's lifetime; requests go through the app's shared queue.
         */
        private final ImageLoader m_imageLoader;

        public GroupAdapter(Context context)
        {
            super(context, R.layout.community_notes_tool_group);

            m_inflater = LayoutInflater.from(context);
            // Each adapter makes its own ImageLoader; the adapter is created once per fragment in
            // getAdapter.
            m_imageLoader = new ImageLoader(SharedRequestQueue.INSTANCE.getInstance(), new BitmapLruCache());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Only new rows are inflated and given a holder; recycled rows keep the holder set
            // here.
            if (convertView == null)
            {
                convertView = m_inflater.inflate(R.layout.community_notes_tool_group, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.groupAvatar = convertView.findViewById(R.id.group_avatar);
                viewHolder.groupName = convertView.findViewById(R.id.group_name);
                viewHolder.groupDescription = convertView.findViewById(R.id.group_description);

                convertView.setTag(viewHolder);
            }

            Group group = getItem(position);
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();

            // Set on every bind because recycled rows may still hold an earlier group's image.
            viewHolder.groupAvatar.setDefaultImageResId(R.drawable.default_group_avatar);
            // "https:" is joined straight to avatarUrl. An empty URL makes Volley's
            // NetworkImageView cancel any pending load and show the default image, so a recycled
            // row never keeps another group's avatar.
            if (group.avatarUrl != null)
                viewHolder.groupAvatar.setImageUrl("https:" + group.avatarUrl, m_imageLoader);
            else
                viewHolder.groupAvatar.setImageUrl("", m_imageLoader);


            viewHolder.groupName.setText(group.name);
            viewHolder.groupDescription.setText(group.description);

            return convertView;
        }
    }
}
