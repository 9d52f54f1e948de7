/*
 * Lists groups near the user, sorted by distance from the current location, and passes the tapped
 * group's id (as a string) and name to the parent's PresentationGroupListener. A
 * NearbyGroupsLoader is created with the current location. When it finishes, each Group becomes a
 * GroupData with a distance in miles, or -1 when no location is available, and the sorted list
 * replaces the adapter contents. The progress bar and the list swap visibility at start, when a
 * load finishes, and on the start and stop broadcasts received while resumed. The parent fragment
 * must implement PresentationGroupListener, because onAttach casts it.
 */
package com.solvolio.commonlogos.proclaim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.signals.NearbyGroupsLoader;
import com.solvolio.documents.contracts.accounts.Group;
import com.solvolio.utility.android.NormalizedLocation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PresentationNearbyGroupsFragment extends ListFragment {
    /**
     * The receiver's IntentFilter matches exactly these two action names.
     */
    private static final String LOADING_START_ACTION = "NearbyGroupsLoader.LOADING_START";
    private static final String LOADING_STOP_ACTION = "NearbyGroupsLoader.LOADING_STOP";

    /**
     * Row data built from a Group. A distanceInMiles of -1 means no location was available.
     */
    private static class GroupData {
        public String name;
        public int memberCount;
        public int followerCount;
        public float distanceInMiles;
        public int groupId;
    }

    private class NearbyGroupAdapter extends ArrayAdapter<GroupData> {
        public NearbyGroupAdapter(Context context) {
            super(context, R.layout.presentation_group_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.presentation_group_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.subtitle = (TextView)convertView.findViewById(R.id.subtitle);
                convertView.setTag(holder);
            }

            GroupData item = getItem(position);
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            viewHolder.title.setText(item.name);

            StringBuilder subtitle = new StringBuilder();

            float distance = item.distanceInMiles;
            // The exact float comparison holds because the marker is assigned as the literal
            // -1.0f, never computed.
            if (distance != -1.0f) {
                subtitle.append(getString(R.string.miles, distance));
                subtitle.append(' ');
                subtitle.append('\u00B7');
                subtitle.append(' ');
            }
            // getQuantityString picks the plural form from the count and formats the same count
            // into it.
            subtitle.append(getResources().getQuantityString(
                    R.plurals.members, item.memberCount, item.memberCount));
            subtitle.append(' ');
            subtitle.append('\u00B7');
            subtitle.append(' ');
            subtitle.append(getResources().getQuantityString(
                    R.plurals.followers, item.followerCount, item.followerCount));
            viewHolder.subtitle.setText(subtitle.toString());

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView subtitle;
        }
    }

    private PresentationGroupListener m_listener;
    private NearbyGroupAdapter m_adapter;
    private BroadcastReceiver m_receiver;
    private final LoaderManager.LoaderCallbacks<List<Group>> m_loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Group>>() {
                @Override
                public Loader<List<Group>> onCreateLoader(int id, Bundle args) {
                    // The location is read only when the loader is created. A reused loader keeps
                    // searching around that earlier position.
                    Location location = tryGetCurrentLocation();
                    return new NearbyGroupsLoader(getActivity(), location);
                }

                @Override
                public void onLoadFinished(Loader<List<Group>> loader, List<Group> data) {
                    // The loader delivers the complete result set each time, so the adapter is
                    // rebuilt rather than appended to.
                    m_adapter.clear();

                    // The location is read again here, so distances are measured from where the
                    // user is now, which may differ from the loader's search point.
                    Location location = tryGetCurrentLocation();

                    // Construct the list of GroupData objects.
                    List<GroupData> groupList = Lists.newArrayListWithCapacity(data.size());
                    for (Group group : data) {
                        // Determine the distance to the group in miles.
                        Location groupLocation = new Location("reverseGeocoded");
                        groupLocation.setLatitude(group.latitude);
                        groupLocation.setLongitude(group.longitude);
                        // distanceTo returns metres, and dividing by 1609.3 gives miles: for
                        // example, 8046.5 m becomes 5.0 miles.
                        float distanceInMiles =
                                location == null ? -1.0f : (location.distanceTo(groupLocation) / 1609.3f);

                        // Create a GroupData and add it to the list.
                        GroupData groupData = new GroupData();
                        groupData.groupId = group.groupId;
                        groupData.name = group.name;
                        groupData.distanceInMiles = distanceInMiles;
                        groupData.memberCount = group.memberCount;
                        groupData.followerCount = group.followerCount;
                        groupList.add(groupData);
                    }

                    // Sort the groups by distance, ascending.
                    Collections.sort(groupList, new Comparator<GroupData>() {
                            @Override
                            public int compare(GroupData lhs, GroupData rhs) {
                                // The float comparison orders distances numerically, nearest
                                // first.
                                return ComparisonChain
                                        .start()
                                        .compare(lhs.distanceInMiles, rhs.distanceInMiles)
                                        .result();
                            }
                        });

                    // Add the groups in the list to the adapter.
                    for (GroupData group : groupList) {
                        m_adapter.add(group);
                    }

                    // Hides the progress bar and shows the list that onActivityCreated hid.
                    getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                    getListView().setVisibility(View.VISIBLE);
                }

                /**
                 * Returns the current location of the user as a Location, or returns null if the
                 * current location couldn't be retrieved.
                 */
                private Location tryGetCurrentLocation() {
                    // Returns null either when no location is known or when the normalized
                    // location is null.
                    NormalizedLocation normalizedLocation = CommonLogosServices
                            .getLocationManager()
                            .getCurrentLocation();
                    return normalizedLocation == null ? null : normalizedLocation.getLocation();
                }

                @Override
                public void onLoaderReset(Loader<List<Group>> loader) {
                    // The rows come from the loader's data, so they are dropped when it resets.
                    m_adapter.clear();
                }
           };
    private final AdapterView.OnItemClickListener m_groupItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The listener takes the group id as a string, so the int id is converted
                    // here.
                    m_listener.onGroupSelected(String.valueOf(m_adapter.getItem(position).groupId),
                            m_adapter.getItem(position).name);
                }
            };

    public static PresentationNearbyGroupsFragment newInstance() {
        return new PresentationNearbyGroupsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent that does not implement PresentationGroupListener makes this cast throw
        // ClassCastException.
        m_listener = (PresentationGroupListener)getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.presentation_nearby_groups_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        m_adapter = new NearbyGroupAdapter(getActivity());
        setListAdapter(m_adapter);
        getListView().setOnItemClickListener(m_groupItemClickListener);

        // The list stays hidden behind the progress bar until the first load finishes or a stop
        // broadcast arrives.
        getListView().setVisibility(View.GONE);
        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        // Loader id 4 with no args. initLoader reuses an existing loader with this id, so a
        // recreated fragment gets its earlier results.
        getLoaderManager().initLoader(4, null, m_loaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(LOADING_START_ACTION);
        filter.addAction(LOADING_STOP_ACTION);
        m_receiver = createBroadcastReceiver();
        // The receiver is registered only between onResume and onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(m_receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(m_receiver);
        // Dropping the reference after unregistering means each onResume gets a new receiver.
        m_receiver = null;
    }

    private BroadcastReceiver createBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ListView listView = getListView();
                View view = getView();
                // Without a view there is nothing to toggle, so the event is only logged.
                if (listView == null || view == null) {
                    Log.w("PresentNearbyGroupsFrag",
                            "Received broadcast event when view not ready: " + intent.getAction());
                    return;
                }

                // Start hides the list behind the progress bar, and stop reverses it.
                if (LOADING_START_ACTION.equals(intent.getAction())) {
                    listView.setVisibility(View.GONE);
                    view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                } else if (LOADING_STOP_ACTION.equals(intent.getAction())) {
                    listView.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }
        };
    }
}
