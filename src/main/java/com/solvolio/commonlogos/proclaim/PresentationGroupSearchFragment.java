/*
 * Searches groups by the typed text and shows the results in a list that loads more as the user
 * scrolls, reporting the tapped group's id to the parent fragment. Each change to the search text
 * restarts the loader with the new query. The loader fetches pages of 50 from ProclaimService and
 * keeps adding them to one list. The adapter asks for the next page when it draws the row ten from
 * the end, while the loading footer is absent. While resumed, a receiver listens for the start and
 * stop action names the loader reports, and toggles the progress bar, empty text and footer. The
 * query survives state saves and is searched again when the activity is created.
 */
package com.solvolio.commonlogos.proclaim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.web.ProclaimService;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.utility.android.ClearableAutoCompleteTextView;
import com.solvolio.utility.android.EditorActionUtility;
import com.solvolio.utility.android.OurAsyncTaskLoader;
import com.solvolio.utility.android.WindowUtility;

import java.util.List;

public class PresentationGroupSearchFragment extends ListFragment {
    /**
     * The parent fragment must implement this, since onAttach casts getParentFragment() to it; it
     * receives the groupId of the tapped row.
     */
    public interface PresentationGroupSearchResultListener {
        void onSearchResultClicked(long groupId);
    }

    /**
     * One loader serves one query and keeps its results between loads, so each load after the
     * first appends the next page and returns the whole list so far.
     */
    private static class GroupSearchLoader extends OurAsyncTaskLoader<List<Group>> {
        /**
         * A page shorter than this marks the end of the results.
         */
        private static final int PAGE_SIZE = 50;

        /**
         * Once set, later loads return the cached list without calling the service.
         */
        private boolean m_loadedAllResults;
        private final String m_query;
        private List<Group> m_data = Lists.newArrayList();

        public GroupSearchLoader(Context context, String query) {
            super(context);
            m_query = query;
            m_loadedAllResults = false;
        }

        @Override
        public List<Group> loadInBackgroundCore() {
            if (m_loadedAllResults) {
                // Already got all results.
                return m_data;
            }

            // Copying first means the list already delivered to onLoadFinished is not changed in
            // place, and each load hands back a new list object.
            m_data = Lists.newArrayList(m_data);
            ProclaimService service = new ProclaimService();
            // The offset is the count already held: after two full pages it is 100, so this asks
            // for results 100 to 149.
            List<Group> groups = service.getGroups(m_query, m_data.size(), PAGE_SIZE);
            service.close();
            // On failure m_data keeps its earlier contents and the flag stays clear, so the next
            // onContentChanged retries the same offset.
            if (groups == null) {
                return null;
            }

            // For example, a query with 23 matches sets this on the first load, while exactly 50
            // matches needs a second load that returns an empty page.
            if (groups.size() < PAGE_SIZE) {
                // We've got everything already.
                m_loadedAllResults = true;
            }

            for (Group group : groups) {
                m_data.add(group);
            }

            return m_data;
        }

        /**
         * The receiver's IntentFilter matches these two action names.
         */
        @Override
        public String getLoadingFinishedIntentAction() {
            return GROUP_LOADER_LOADING_STOP_ACTION;
        }

        @Override
        public String getLoadingStartedIntentAction() {
            return GROUP_LOADER_LOADING_START_ACTION;
        }
    }

    /**
     * Checks for scroll when we get to within 10 of the end of the list, to trigger loading
     * the next page of data.
     */
    private class GroupAdapter extends ArrayAdapter<Group> {
        public GroupAdapter(Context context) {
            super(context, R.layout.presentation_group_list_item);
        }

        /**
         * A footer means a load is running, so paging is only requested when there is none. With
         * 50 rows the request fires while drawing position 40, and a list of fewer than 10 rows
         * never asks for more.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getListView().getFooterViewsCount() == 0 && position == (getCount() - 10)) {
                getLoaderManager().getLoader(GROUP_SEARCH_LOADER_ID).onContentChanged();
            }
            // Reused rows already carry a ViewHolder in their tag, so inflating and looking up
            // views only happens for new rows.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.presentation_group_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
                convertView.setTag(holder);
            }

            Group item = getItem(position);
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            viewHolder.title.setText(item.name);
            viewHolder.subtitle.setText(item.rawLocation);
            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView subtitle;
        }
    }

    /**
     * The same id ties together initLoader, restartLoader and the paging lookup in the adapter.
     */
    private static final int GROUP_SEARCH_LOADER_ID = 3;
    private static final String GROUP_LOADER_LOADING_START_ACTION =
            "GroupLoader.LOADING_START";
    private static final String GROUP_LOADER_LOADING_STOP_ACTION =
            "GroupLoader.LOADING_STOP";
    /**
     * Serves as the key both in the loader arguments and in the saved instance state.
     */
    private static final String QUERY_KEY = "query";

    /**
     * Holds the last query sent to the loader; the text watcher compares against it to skip
     * needless restarts.
     */
    private String m_currentQuery;
    private PresentationGroupSearchResultListener m_listener;
    private ClearableAutoCompleteTextView m_searchText;
    private GroupAdapter m_adapter;
    private BroadcastReceiver m_receiver;
    /**
     * Besides showing a loading row, its presence in the list acts as the "load running" flag
     * checked by the adapter and the receiver.
     */
    private View m_footerView;
    private TextView m_emptyView;

    private final LoaderManager.LoaderCallbacks<List<Group>> m_loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Group>>() {
                @Override
                public Loader<List<Group>> onCreateLoader(int id, Bundle args) {
                    // A new loader means a new query, so the list starts empty and the append loop
                    // in onLoadFinished begins again from index 0.
                    m_adapter.clear();
                    String query = (args != null && args.containsKey(QUERY_KEY)) ?
                            args.getString(QUERY_KEY) : "";
                    return new GroupSearchLoader(getActivity(), query);
                }

                @Override
                public void onLoadFinished(Loader<List<Group>> loader, List<Group> data) {
                    if (getListView().getFooterViewsCount() != 0) {
                        getListView().removeFooterView(m_footerView);
                    }
                    if (data == null) {
                        return;
                    }

                    // The loader returns everything it has so far, so only entries past the
                    // adapter's count are new: with 50 shown and 100 delivered, indexes 50 to 99
                    // are added.
                    for (int i = m_adapter.getCount(); i < data.size(); i++) {
                        m_adapter.add(data.get(i));
                    }

                    m_adapter.notifyDataSetChanged();
                }

                @Override
                public void onLoaderReset(Loader<List<Group>> loader) {
                    // After a reset the loader's list is gone, so the rows it supplied are dropped
                    // as well.
                    m_adapter.clear();
                }
            };

    private final AdapterView.OnItemClickListener m_searchResultClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The footer is a list row too, and taps on it have no group to report.
                    if (view.equals(m_footerView)) {
                        return;
                    }

                    // Close keyboard.
                    WindowUtility.hideSoftKeyboard(getActivity(), getActivity().getWindow());

                    // No header views are added, so the clicked position matches the adapter index
                    // directly.
                    Group group = m_adapter.getItem(position);
                    m_listener.onSearchResultClicked(group.groupId);
                }
           };

    private final TextWatcher m_textWatcher =
            new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String newQuery = s.toString();
                    // onTextChanged also fires when the same text is set again, so an unchanged
                    // query does not restart the search and lose the loaded pages.
                    if (!newQuery.equals(m_currentQuery)) {
                        // Only trigger a search if the query actually changed.
                        m_currentQuery = newQuery;
                        Bundle args = new Bundle();
                        args.putString(QUERY_KEY, s.toString());
                        // restartLoader drops the old loader and calls onCreateLoader with these
                        // args, which clears the adapter.
                        getLoaderManager().restartLoader(
                                GROUP_SEARCH_LOADER_ID, args, m_loaderCallbacks);
                    }
                }
           };

    public static PresentationGroupSearchFragment newInstance() {
        return new PresentationGroupSearchFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent that does not implement the listener makes this cast throw ClassCastException.
        m_listener = (PresentationGroupSearchResultListener)getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.presentation_group_search, null);

        // A restored query lets onActivityCreated search again for the same text the field will
        // show.
        if (savedState != null && savedState.containsKey(QUERY_KEY)) {
            m_currentQuery = savedState.getString(QUERY_KEY);
        } else {
            m_currentQuery = "";
        }

        m_searchText = (ClearableAutoCompleteTextView)view.findViewById(R.id.search_text);
        m_searchText.addTextChangedListener(m_textWatcher);
        m_searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // Enter only hides the keyboard, because the text watcher has already started the
                // search.
                return EditorActionUtility.handleEnterKey(actionId, event, new Runnable() {
                    @Override
                    public void run() {
                        // Close keyboard.
                        WindowUtility.hideSoftKeyboard(getActivity(), getActivity().getWindow());
                    }
                });
            }
        });

        m_emptyView = (TextView) view.findViewById(android.R.id.empty);

        // Set up a footer for the list that stays at the bottom and shows a loading message
        // while search results are loading.
        m_footerView = inflater.inflate(R.layout.presentation_group_list_item, null);
        // The footer reuses the list-item layout, with only its title set to the loading text.
        TextView textView = (TextView)m_footerView.findViewById(R.id.title);
        textView.setText(R.string.loading);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The footer is in place before the adapter is set, so the list shows the loading row
        // until the first results arrive.
        getListView().addFooterView(m_footerView);
        m_adapter = new GroupAdapter(getActivity());
        setListAdapter(m_adapter);
        getListView().setOnItemClickListener(m_searchResultClickListener);

        // The current query is searched at once; after a restore it matches the shown text.
        Bundle args = new Bundle();
        args.putString(QUERY_KEY, m_currentQuery);
        // If a loader with this id already exists, initLoader reuses it and its results rather
        // than starting a new search with these args.
        getLoaderManager().initLoader(GROUP_SEARCH_LOADER_ID, args, m_loaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(GROUP_LOADER_LOADING_START_ACTION);
        filter.addAction(GROUP_LOADER_LOADING_STOP_ACTION);
        m_receiver = createBroadcastReceiver();
        // The receiver is registered only between onResume and onPause, so loading updates are
        // applied only while the fragment is visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(m_receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(m_receiver);
        // Clearing the field lets a broadcast that is already in progress see that the fragment
        // has paused.
        m_receiver = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(QUERY_KEY, m_currentQuery);
        super.onSaveInstanceState(outState);
    }

    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (m_receiver == null || getActivity() == null) {
                    return;
                }

                // The update is posted to the UI thread and checked again there, because the
                // fragment can pause between receipt and run.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (m_receiver == null || !isResumed()) {
                            return;
                        }

                        // While loading, the empty view shows the loading text instead of "no
                        // results", and the footer is added once.
                        if (GROUP_LOADER_LOADING_START_ACTION.equals(intent.getAction())) {
                            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                            m_emptyView.setText(R.string.loading);
                            if (getListView().getFooterViewsCount() == 0) {
                                getListView().addFooterView(m_footerView);
                            }
                        } else if (GROUP_LOADER_LOADING_STOP_ACTION.equals(intent.getAction())) {
                            // When loading stops, the empty view switches to the no-results text,
                            // which is only visible if the list is empty.
                            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                            m_emptyView.setText(R.string.search_no_results);
                            if (getListView().getFooterViewsCount() != 0) {
                                getListView().removeFooterView(m_footerView);
                            }
                        }
                    }
                });
            }
        };
    }
}
