/*
 * Shows a list of groups that starts with one default group and a loading row, while a background
 * task fetches the groups the user has joined. The adapter reads m_groups and m_loadedGroups,
 * which the task's onPostExecute updates on completion before refreshing the list. Clicks on rows
 * go to the listener passed to the constructor. Destroying the view or closing the model cancels a
 * running task, and a cancelled task leaves the list untouched.
 */
package com.solvolio.commonlogos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.solvolio.digitallibrary.web.AccountService;
import com.solvolio.digitallibrary.web.SearchableRelationship;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.documents.contracts.accounts.GroupResults;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.List;

/**
 * View model used by the group list fragment.
 */
public class CommunityGroupChooserViewModel extends AbstractNoteViewModel {

    /**
     * A task for loading the user's groups.
     */
    private LoadGroupsTask m_loadGroupsTask;

    /**
     * The list adapter.
     */
    private BaseAdapter m_adapter;

    /**
     * A value indicating whether we have loaded the groups yet.
     */
    private boolean m_loadedGroups;

    /**
     * The list of the loaded groups.
     */
    private List<Group> m_groups;

    /**
     * A listener that will be called when a group is clicked.
     */
    private AdapterView.OnItemClickListener m_groupClickedListener;

    /**
     * The listener is set on the ListView as-is, so it receives raw row positions, where position
     * 0 is the default group.
     */
    public CommunityGroupChooserViewModel(AdapterView.OnItemClickListener groupClickedListener) {
        m_groupClickedListener = groupClickedListener;
    }

    @Override
    protected void onCreateViewCore(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.groups_list, container);
        setTitle(getContext().getString(R.string.groups_title));

        ListView listView = (ListView)getView().findViewById(R.id.group_list);
        // Seeding the list with the default group means there is at least one selectable row even
        // before the load finishes or if it returns nothing.
        m_groups = Lists.newArrayList(GroupsUtility.createDefaultMyLansavioGroup(getContext()));
        m_adapter = createAdapter();
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(m_groupClickedListener);

        // The task starts only after m_groups and m_adapter exist, because its onPostExecute
        // appends to the list and notifies the adapter.
        m_loadGroupsTask = OurAsyncTask.execute(new LoadGroupsTask());
    }

    /**
     * Creates the list adapter for the groups list.
     * @return The list adapter.
     */
    private BaseAdapter createAdapter() {
        return new BaseAdapter() {

            @Override
            public int getCount() {
                if (m_loadedGroups) {
                    return m_groups.size();
                }
                else {
                    // Before loading, one extra row is counted for the loading indicator; with
                    // only the default group this gives 2 rows, the second being the indicator.
                    return m_groups.size() + 1;
                }
            }

            @Override
            public Object getItem(int position) {
                // The extra loading row's position equals m_groups.size(), so it gets null, which
                // getView takes as the signal to draw the loading state.
                return position < m_groups.size() ? m_groups.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                View itemView;
                // Every row inflates the same layout and stores its holder in the tag, so any
                // recycled convertView carries a usable holder.
                if (convertView == null) {
                    holder = new ViewHolder();
                    itemView = getLayoutInflater().inflate(R.layout.note_list_item_loading, parent, false);
                    itemView.setTag(holder);
                    holder.titleText = (TextView)itemView.findViewById(R.id.note_list_item_loading_title);
                    holder.statusMessage = (TextView)itemView.findViewById(R.id.status_message);
                    holder.statusProgress = (ProgressBar)itemView.findViewById(R.id.status_progress);
                }
                else {
                    holder = (ViewHolder)convertView.getTag();
                    itemView = convertView;
                }

                Group group = (Group)getItem(position);
                // Both branches set all three views' visibility because a recycled row may last
                // have shown the other state.
                if (group != null) {
                    holder.titleText.setText(group.name);
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.statusMessage.setVisibility(View.GONE);
                    holder.statusProgress.setVisibility(View.GONE);
                }
                else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.statusMessage.setText(R.string.loading);
                    holder.statusMessage.setVisibility(View.VISIBLE);
                    holder.statusProgress.setVisibility(View.VISIBLE);
                }

                return itemView;
            }

            class ViewHolder {
                TextView titleText;
                TextView statusMessage;
                ProgressBar statusProgress;
            }
        };
    }

    @Override
    protected void onDestroyViewCore() {
        if (m_loadGroupsTask != null) {
            // Cancelling makes isCancelled() true, so onPostExecute returns early instead of
            // touching a destroyed view.
            m_loadGroupsTask.cancel(true);
        }
    }

    @Override
    protected void onCloseCore() {
        if (m_loadGroupsTask != null) {
            m_loadGroupsTask.cancel(true);
        }
    }

    /**
     * A task for loading the user's groups list.
     */
    private final class LoadGroupsTask extends OurAsyncTask<Void, Void, List<Group>> {

        @Override
        protected List<Group> doInBackground(Void... params) {
            AccountService accountService = new AccountService();
            // Only groups with joined relationships are requested.
            GroupResults groups = accountService.getGroups(null, null, null, SearchableRelationship.joinedRelationships(), 0, 100, null, null, null);
            accountService.close();
            if (groups != null) {
                return groups.groups;
            }
            else {
                // A null response yields no groups; onPostExecute still marks loading done,
                // leaving only the default group.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Group> groups) {
            if (isCancelled()) {
                return;
            }

            // Set even when groups is null so the loading row disappears rather than spinning
            // forever.
            m_loadedGroups = true;
            if (groups != null) {
                m_groups.addAll(groups);
            }
            m_adapter.notifyDataSetChanged();

            // Clearing the field stops later destroy or close calls from cancelling a finished
            // task.
            m_loadGroupsTask = null;
        }
    }
}
