/*
 * Shows Bible positions for one resource as a single list: saved (pinned) positions first, then
 * recent history references that are not already saved. The resource comes from the hosting
 * activity's intent URI, or else the workspace section, or else the preferred Bible. A local
 * broadcast receiver only marks the list as stale, and onResume does the actual reload and
 * attaches the adapter. The adapter reads m_listItems directly, and the click handlers change the
 * stored data, rebuild the list and call notifyDataSetChanged. Tapping a row navigates, the pin
 * toggles an item between saved and history, and a long press deletes it after confirmation.
 */
package com.solvolio.commonlogos.versepicker.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.HistoryManager;
import com.solvolio.commonlogos.HistoryReferenceItem;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.ReferenceListItemObject;
import com.solvolio.commonlogos.SavedPosition;
import com.solvolio.commonlogos.SavedPositionsManager;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.DialogUtility;
import com.solvolio.utility.android.ViewUtility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SavedPositionsReferenceFragment extends Fragment
{
    /**
     * Argument key for the workspace section; it is left out when newInstance gets null, so
     * m_sectionId then reads back as null.
     */
    private static final String KEY_SECTION_ID = "SectionId";

    /**
     * The combined list the adapter shows: saved positions followed by history items; refreshList
     * rebuilds it from the two cached lists below.
     */
    private List<ReferenceListItemObject> m_listItems;
    /**
     * Saved positions for m_resourceId only, cached between refreshes.
     */
    private List<SavedPosition> m_savedPositions;
    /**
     * History items for m_resourceId whose reference is not already in m_savedPositions.
     */
    private List<HistoryReferenceItem> m_historyReferenceItems;
    private SavedPositionAdapter m_adapter;
    private ListView m_listView;
    /**
     * Set by the receiver and at the end of onViewCreated; onResume reloads only while it is true
     * and then clears it.
     */
    private boolean m_refreshlist;
    private String m_resourceId;
    private String m_sectionId;

    /**
     * Only history updates for resources the catalog reports as a Bible mark the list stale; the
     * reload waits for the next onResume rather than happening here.
     */
    private final BroadcastReceiver m_receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("HistoryManager.ACTION_HISTORY_REFERENCES_UPDATED".equals(intent.getAction()))
            {
                String resourceId = intent.getStringExtra("HistoryManager.EXTRA_RESOURCE_ID");
                // Throws IllegalArgumentException when the broadcast carries no resource id or an
                // empty one.
                Preconditions.checkArgument(!StringUtility.isNullOrEmpty(resourceId));

                IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, new ResourceFieldSet(ResourceField.TYPE));
                if (resourceInfo != null && IResourceInfoUtility.isBible(resourceInfo))
                    m_refreshlist = true;
            }
        }
    };

    /**
     * Lists are created up front so refreshList and the adapter's count work before any data has
     * been loaded.
     */
    public SavedPositionsReferenceFragment()
    {
        m_listItems = Lists.newArrayList();
        m_savedPositions = Lists.newArrayList();
        m_historyReferenceItems = Lists.newArrayList();
    }

    public static SavedPositionsReferenceFragment newInstance(String sectionId)
    {
        Bundle args = new Bundle();

        if (sectionId != null)
            args.putString(KEY_SECTION_ID, sectionId);

        SavedPositionsReferenceFragment fragment = new SavedPositionsReferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_saved_positions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Reads the arguments Bundle set by newInstance; the fragment needs arguments to be set
        // before its view is created.
        m_sectionId = getArguments().getString(KEY_SECTION_ID);

        Intent intent = getActivity().getIntent();
        m_resourceId = LogosUriUtility.getLogosResResourceId(intent.getData());
        // Fallback chain: URI resource id, then the resource open in the section, then the
        // preferred Bible; for example, with no URI and an empty section the preferred Bible is
        // shown.
        if (m_resourceId == null)
        {
            m_resourceId = CommonLogosServices.getWorkspaceManager().getResourceInSection(m_sectionId);
        }
        if (m_resourceId == null)
        {
            m_resourceId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).getPreferredBibleResourceId();
        }

        m_listView = (ListView)getView().findViewById(R.id.saved_positions_list);
        // Lets the row's child views (title and pin container) take focus and their own clicks
        // instead of the row as a whole.
        m_listView.setItemsCanFocus(true);

        // When the list is empty, the ListView will display this "empty view."
        m_listView.setEmptyView(getView().findViewById(R.id.saved_positions_list_empty));

        IntentFilter recentFilter = new IntentFilter("HistoryManager.ACTION_HISTORY_REFERENCES_UPDATED");
        // Registered while the view exists and unregistered in onDestroyView, so broadcasts only
        // flag a refresh while there is a list to refresh.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(m_receiver, recentFilter);

        // With both flags false, refreshList only rebuilds m_listItems from the cached lists and
        // runs no queries.
        if (m_listItems.size() < 1)
        {
            refreshList(false, false);
        }

        // Forces a full reload on the first onResume after the view is created.
        m_refreshlist = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (m_refreshlist)
        {
            // Reloads both lists; the adapter is then set on m_listView again because a recreated
            // view gets a new ListView while the fragment keeps m_adapter.
            refreshList(true, true);

            if (m_adapter != null)
            {
                m_listView.setAdapter(m_adapter);
            }
            else
            {
                createList();
            }

            // Cleared so later resumes skip the queries until another history broadcast arrives.
            m_refreshlist = false;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDetach();

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(m_receiver);
    }

    /**
     * Pin toggle: a saved position is removed and put back into history, and a history item is
     * saved and deleted from history; both lists are then reloaded so each item shows up in its
     * new group.
     */
    private void onItemPinClick(ReferenceListItemObject itemObject)
    {
        if (itemObject instanceof SavedPosition)
            removeSavedItem((SavedPosition) itemObject);
        else
            saveReference((HistoryReferenceItem) itemObject);

        refreshList(true, true);
        m_adapter.notifyDataSetChanged();
    }

    private ReferenceListItemObject elementAtIndex(int index)
    {
        return m_listItems.get(index);
    }

    private int getCount()
    {
        return m_listItems.size();
    }

    /**
     * The order matters: saved positions are reloaded before history because
     * getBibleHistoryReferences uses m_savedPositions to drop references that are already saved. A
     * list whose flag is false keeps its cached contents.
     */
    private void refreshList(boolean refreshSavedPositions, boolean refreshHistoryReferences)
    {
        m_listItems.clear();

        if (refreshSavedPositions)
        {
            m_savedPositions.clear();
            getSavedPositions();
        }

        if (refreshHistoryReferences)
        {
            m_historyReferenceItems.clear();
            getBibleHistoryReferences();
        }

        addSavedPositionsToList();
        addHistoryReferencesToList();
    }

    private boolean saveReference(HistoryReferenceItem item)
    {
        return addItemToSavedPostions(item);
    }

    private boolean addItemToSavedPostions(HistoryReferenceItem item)
    {
        // The history entry is deleted only when the save succeeds, so a failed save leaves the
        // item in history.
        boolean result = SavedPositionsManager.getInstance().addItem(item.getResourceId(), item.getReference(), false);

        if (result)
            deleteHistoryReferenceItem(item);

        return result;
    }

    private void removeSavedItem(SavedPosition item)
    {
        SavedPositionsManager.getInstance().removeItem(item);
        // Unpinning moves the position back into history instead of discarding it.
        LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).addReferenceItem(item.getResourceId(), item.getReference(), false);
    }

    private void deleteHistoryReferenceItem(HistoryReferenceItem item)
    {
        LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).deleteReferenceItem(item.getId(), item.getResourceId());
    }

    /**
     * Walks every saved position and keeps only those for m_resourceId; the cursor is closed in
     * finally even if reading throws.
     */
    private void getSavedPositions()
    {
        Cursor cursor = SavedPositionsManager.getInstance().getSavedPositions();

        try
        {
            while (cursor.moveToNext())
            {
                ReferenceListItemObject item = SavedPositionsManager.getInstance().getSavedPositionItem(cursor);

                // The manager hands items back typed as the base class.
                if (item != null && item.getResourceId().equals(m_resourceId))
                    ((List) m_savedPositions).add(item);
            }
        }
        finally
        {
            DatabaseUtility.closeQuietly(cursor);
        }
    }

    private void getBibleHistoryReferences()
    {
        // Passes -1 as the limit; history is queried only when m_resourceId appears among the
        // recent Bible-like resources, otherwise m_historyReferenceItems stays as refreshList left
        // it.
        final Iterable<String> resources = getRecentBibleResourceIds(-1);

        if (!Iterables.isEmpty(resources) && Iterables.contains(resources, m_resourceId) )
        {
            HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
            Cursor cursor = historyManager.getSpecifiedResourcesReferenceHistory(resources, -1);

            try
            {
                // The set is seeded with the saved and already-cached references so each reference
                // is listed once. For example, if John 3:16 is saved, a history row for John 3:16
                // is skipped, and of two history rows for the same verse only the first in cursor
                // order is kept.
                Set<IBibleReference> references = new HashSet<>();
                Function<ReferenceListItemObject, IBibleReference> function = new Function<ReferenceListItemObject, IBibleReference>()
                {
                    @Override
                    public IBibleReference apply(ReferenceListItemObject input)
                    {
                        return input.getReference();
                    }
                };

                references.addAll(Lists.transform(m_savedPositions, function));
                references.addAll(Lists.transform(m_historyReferenceItems, function));

                while (cursor.moveToNext())
                {
                    ReferenceListItemObject item = historyManager.getReferenceItem(cursor);

                    // The cursor covers every recent Bible-like resource, so rows for other
                    // resources are filtered out here.
                    if (item != null && item.getResourceId().equals(m_resourceId))
                    {
                        IBibleReference reference = item.getReference();

                        if (!references.contains(reference))
                        {
                            references.add(reference);
                            ((List) m_historyReferenceItems).add(item);
                        }
                    }
                }
            }
            finally
            {
                DatabaseUtility.closeQuietly(cursor);
            }
        }
    }

    private void addHistoryReferencesToList()
    {
        if (!Iterables.isEmpty(m_historyReferenceItems))
            m_listItems.addAll(m_historyReferenceItems);
    }

    private void addSavedPositionsToList()
    {
        if (!Iterables.isEmpty(m_savedPositions))
            m_listItems.addAll(m_savedPositions);
    }

    private void createList()
    {
        // The adapter has no list of its own and reads the fragment's m_listItems, so every change
        // to that list must be followed by notifyDataSetChanged.
        m_adapter = new SavedPositionAdapter(getActivity());
        m_listView.setAdapter(m_adapter);
    }

    private class SavedPositionAdapter extends BaseAdapter
    {
        private final LayoutInflater m_inflater;

        public SavedPositionAdapter(Context context)
        {
            m_inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return SavedPositionsReferenceFragment.this.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return SavedPositionsReferenceFragment.this.elementAtIndex(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Uses the position as the id, so ids do not stay with an item when the list is
            // rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // Recycled rows reuse the ViewHolder stored in the tag; only newly inflated rows look
            // up their child views.
            if (view == null)
            {
                view = m_inflater.inflate(R.layout.saved_positions_list_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.recent_item_title);
                viewHolder.pinButton = (ToggleButton) view.findViewById(R.id.pin_btn);
                viewHolder.pinContainer = (ViewGroup) view.findViewById(R.id.listview_detail_button);
                view.setTag(viewHolder);
            }

            final ReferenceListItemObject listItem = SavedPositionsReferenceFragment.this.elementAtIndex(position);
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.title.setText(listItem.getTitle());
            // Listeners are bound again on every call because a recycled row may now show a
            // different item.
            viewHolder.title.setOnClickListener(new OnItemRowClickListener(listItem));
            viewHolder.title.setOnLongClickListener(new OnItemRowLongClickListener(listItem));
            // The toggle is checked only for saved positions; clicks are handled by the
            // surrounding container below, not by the toggle itself.
            viewHolder.pinButton.setChecked(listItem instanceof SavedPosition);
            viewHolder.pinContainer.setOnClickListener(new OnPinButtonClickListener(listItem));

            // Suppress the context menu for the row.
            view.setOnCreateContextMenuListener(ViewUtility.EMPTY_CONTEXT_MENU_LISTENER);

            return view;
        }

        private class ViewHolder
        {
            TextView title;
            ToggleButton pinButton;
            ViewGroup pinContainer;
        }

        public class OnPinButtonClickListener implements View.OnClickListener
        {
            private final ReferenceListItemObject m_item;

            OnPinButtonClickListener(ReferenceListItemObject item)
            {
                this.m_item = item;
            }

            @Override
            public void onClick(View view)
            {
                SavedPositionsReferenceFragment.this.onItemPinClick(m_item);
            }

        }

        public class OnItemRowLongClickListener implements View.OnLongClickListener
        {
            private final ReferenceListItemObject m_item;

            OnItemRowLongClickListener(ReferenceListItemObject item)
            {
                this.m_item = item;
            }

            /**
             * After confirmation, deleting a saved position reloads both lists, since the history
             * filter depends on the saved references; deleting a history item reloads only
             * history. Unlike the pin toggle, deleting a saved position does not add it back to
             * history.
             */
            @Override
            public boolean onLongClick(View view)
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(R.string.saved_position_confirm_delete);

                alert.setPositiveButton(R.string.dialog_yes_button_caption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (m_item instanceof SavedPosition)
                        {
                            SavedPositionsManager.getInstance().removeItem((SavedPosition)m_item);
                            refreshList(true, true);
                        }
                        else
                        {
                            deleteHistoryReferenceItem((HistoryReferenceItem)m_item);
                            refreshList(false, true);
                        }

                        m_adapter.notifyDataSetChanged();
                    }
                });

                alert.setNegativeButton(R.string.dialog_no_button_caption, DialogUtility.CANCEL_CLICK_LISTENER);
                alert.show();
                // Returning true consumes the long press so the row's click listener does not also
                // fire.
                return true;
            }
        }

        public class OnItemRowClickListener implements View.OnClickListener
        {
            private final ReferenceListItemObject m_item;

            OnItemRowClickListener(ReferenceListItemObject item)
            {
                this.m_item = item;
            }

            /**
             * Navigates first, then for a saved position marks it as used and moves it to the top
             * of the shown list without a reload; history items stay where they are.
             */
            @Override
            public void onClick(View v)
            {
                navigateToEntry(m_item.getReference());

                if (m_item instanceof SavedPosition)
                {
                    SavedPositionsManager.getInstance().updateItem(m_item.getReference());
                    m_listItems.remove(m_item);
                    m_listItems.add(0, m_item);
                    m_adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Collects the resource ids from the reference history that are Bible-like. The
     * "DEFAULT_BIBLE" entry is kept as it is without a catalog lookup; other ids are kept only
     * when the catalog knows them, and the id the catalog reports is added. Null or empty ids are
     * skipped, and the cursor is always closed.
     */
    private static Iterable<String> getRecentBibleResourceIds(int limit)
    {
        List<String> resourceIds = Lists.newArrayList();
        Cursor cursor = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).getReferenceResourcesHistory(limit);

        try
        {
            while (cursor.moveToNext())
            {
                String id = cursor.getString(cursor.getColumnIndex("ResourceId"));
                if (!StringUtility.isNullOrEmpty(id))
                {
                    if (id.contentEquals("DEFAULT_BIBLE"))
                    {
                        resourceIds.add(id);
                        continue;
                    }

                    IResourceInfo info = LogosServices.getLibraryCatalog().getResourceInfo(id, new ResourceFieldSet(ResourceField.RESOURCE_ID,
                            ResourceField.TYPE));

                    if (info != null && IResourceInfoUtility.isBibleLike(info))
                        resourceIds.add(info.getResourceId());
                }
            }
        }
        finally
        {
            DatabaseUtility.closeQuietly(cursor);
        }

        return resourceIds;
    }

    /**
     * A null reference shows a toast and does nothing else. Inside MainActivity the reading view
     * opens, in the fragment's section when one is known. In any other activity the logos resource
     * URI is returned as the RESULT_OK data and the activity finishes, which hands the chosen
     * position back to whoever started it for a result.
     */
    private void navigateToEntry(IBibleReference reference)
    {
        if (reference != null)
        {
            Intent intent = new Intent();
            Uri uri = LogosUriUtility.createLogosResUri(m_resourceId, reference);
            intent.setData(uri);
            if (getActivity() instanceof MainActivity)
            {
                uri = LogosUriUtility.createLogosResUri(m_resourceId, reference);
                if (m_sectionId != null)
                    ((MainActivity)getActivity()).showRead(new ReadingFeatureArguments(uri, m_sectionId));
                else
                    ((MainActivity)getActivity()).showRead(new ReadingFeatureArguments(uri));
            }
            else
            {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
        else
        {
            Toast.makeText(getActivity(), R.string.unable_to_navigate_to_requested_resource, Toast.LENGTH_SHORT).show();
        }
    }
}
