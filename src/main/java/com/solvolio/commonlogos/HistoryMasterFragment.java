/*
 * Shows the top-level history entries in a list, loaded as a Cursor by a background loader with id
 * 7 and reloaded whenever a history-updated local broadcast arrives while the fragment is resumed.
 * Each row shows either a resource's cover and title with a details button, or a plain title with
 * an optional icon. Tapping a row asks the parent HistoryFragment to navigate to that entry. A
 * long-press or the row's expand button stores the row in m_currentPosition and opens a popup
 * whose delete option asks for confirmation and then deletes through HistoryManager.
 */
package com.solvolio.commonlogos;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.commonlogos.resourcedisplay.ResourceBackedHistoryItem;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ContextUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurAsyncTaskLoader;

/**
 * History list fragment
 */
public class HistoryMasterFragment extends Fragment
{
    private ListView m_historyList;
    private HistoryItemAdapter m_adapter;
    private View m_noHistoryView;
    /**
     * Row whose popup was opened last. deleteHistoryItem reads it only after the confirmation
     * dialog, so both popup paths must set it before the delete option can be chosen.
     */
    private int m_currentPosition;
    private final LoaderManager.LoaderCallbacks<Cursor> m_loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            return new HistoryItemLoader(getActivity());
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data)
        {
            // Only loader 7 feeds this list; initLoader and restartLoader below use the same id.
            if (loader.getId() != 7)
                return;

            if (m_adapter != null)
            {
                // swapCursor hands back the old cursor without closing it;
                // HistoryItemLoader.releaseResources is where delivered cursors get closed.
                m_adapter.swapCursor(data);

                // The placeholder view is shown only when the query returned zero rows, and hidden
                // again once rows exist.
                if (data.getCount() == 0)
                    m_noHistoryView.setVisibility(View.VISIBLE);
                else
                    m_noHistoryView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader)
        {
            // Drops the adapter's cursor so no row reads from data the loader is about to release.
            if (m_adapter != null)
                m_adapter.swapCursor(null);
        }
    };

    private final AdapterView.OnItemLongClickListener m_historyItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The popup is anchored on the row's expand button, so it appears in the same place as
            // when that button is tapped.
            View expandButton = view.findViewById(R.id.note_expand_options);
            createHistoryExtrasPopup(expandButton);

            m_currentPosition = position;

            return true;   //don't fire onclick
        }
    };
    private final View.OnClickListener m_historyItemExpandOptionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // One listener is shared by every row's button, so getPositionForView maps the tapped
            // button back to its row.
            m_currentPosition = m_historyList.getPositionForView(v);
            createHistoryExtrasPopup(v);
        }
    };
    /**
     * Fetches the top-level history rows off the main thread, looking up HistoryManager with the
     * application context rather than the one passed to the constructor.
     */
    private static final class HistoryItemLoader extends OurAsyncTaskLoader<Cursor>
    {
        public HistoryItemLoader(Context context)
        {
            super(context);
        }

        @Override
        public Cursor loadInBackgroundCore()
        {
            HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
            return historyManager.getTopLevelHistoryItems();
        }

        @Override
        protected void releaseResources(Cursor data)
        {
            // Closes a cursor quietly once the loader discards it.
            DatabaseUtility.closeQuietly(data);
        }

        @Override
        public String getLoadingStartedIntentAction()
        {
            // Both action getters return null, so no loading-started or loading-finished action is
            // supplied.
            return null;
        }

        @Override
        public String getLoadingFinishedIntentAction()
        {
            return null;
        }
    }

    /**
     * Turns each cursor row into a HistoryItem through HistoryManager and binds it into a
     * history_item view whose child views are cached in a ViewHolder tag.
     */
    private class HistoryItemAdapter extends CursorAdapter
    {
        private final LayoutInflater m_inflater;
        /**
         * Resource id of the row to check the next time it is bound. It is cleared once applied,
         * so later rebinds don't override the user's own choice.
         */
        private String m_itemToSelect;

        public HistoryItemAdapter(Context context)
        {
            // Starts with no cursor and flags 0, so it neither auto-requeries nor observes
            // content; new data arrives only through swapCursor.
            super(context, null, 0);

            m_inflater = LayoutInflater.from(context);
        }

        public HistoryItem getHistoryItem(int position)
        {
            HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
            // CursorAdapter.getItem returns the cursor moved to that position, and HistoryManager
            // reads the item from the cursor's current row.
            return historyManager.getHistoryItem((Cursor)getItem(position));
        }

        public void selectItem(String resourceId)
        {
            m_itemToSelect = resourceId;
            // Forces visible rows to rebind, which is when bindView compares each row with
            // m_itemToSelect.
            notifyDataSetChanged();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            View v = m_inflater.inflate(R.layout.history_item, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.coverImage = (CoverImageView) v.findViewById(R.id.history_resource_cover);
            viewHolder.iconView = (ImageView) v.findViewById(R.id.history_item_icon);
            viewHolder.titleText = (TextView) v.findViewById(R.id.history_item_title);
            viewHolder.detailsButton = v.findViewById(R.id.listview_detail_button);
            v.setTag(viewHolder);

            // The tint comes from the theme's expandButtonColor attribute and is applied once per
            // inflated view; recycled views keep it.
            int expandButtonColor = ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.expandButtonColor);
            ImageView optionsExpandButton = (ImageView) v.findViewById(R.id.note_expand_options);
            optionsExpandButton.setColorFilter(expandButtonColor);
            optionsExpandButton.setOnClickListener(m_historyItemExpandOptionClickListener);
            return v;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor)
        {
            ViewHolder viewHolder = (ViewHolder) v.getTag();

            HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
            final HistoryItem historyItem = historyManager.getHistoryItem(cursor);
            // Captured as final for the details listener, because the cursor moves on to other
            // rows after binding.
            final int position = cursor.getPosition();

            if (historyItem.getSourceItem() instanceof ResourceBackedHistoryItem)
            {
                final ResourceBackedHistoryItem sourceItem = (ResourceBackedHistoryItem) historyItem.getSourceItem();

                // Requests only the fields needed for the title, the cover and the download state.
                ResourceFieldSet infoFields = new ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TITLE, ResourceField.CUSTOM_TITLE, ResourceField.VERSION, ResourceField.DOWNLOAD_STATE);
                IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(sourceItem.getResourceId(), infoFields);
                String title = IResourceInfoUtility.getBestTitle(resourceInfo);

                CharSequence titleText;
                // Needs both a catalog entry and a non-empty best title. For example, a resource
                // missing from the catalog shows its raw resource id.
                if (resourceInfo != null && !StringUtility.isNullOrEmpty(title))
                {
                    titleText = StringUtility.renderWithBestFonts(title);
                }
                else
                {
                    // Fall back to the resource id when no title is available.
                    titleText = sourceItem.getResourceId();
                }
                viewHolder.titleText.setText(titleText);

                // Applied once: other checks are cleared, this row is checked, and the pending id
                // is reset.
                if (m_itemToSelect != null && m_itemToSelect.equals(sourceItem.getResourceId()))
                {
                    m_historyList.clearChoices();
                    m_historyList.setItemChecked(position, true);
                    m_itemToSelect = null;
                }

                // The cover and the details button depend on catalog info, so both are hidden
                // together when the catalog has none.
                if (resourceInfo != null)
                {
                    viewHolder.coverImage.setResource(resourceInfo);
                    viewHolder.coverImage.setVisibility(View.VISIBLE);
                    viewHolder.detailsButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    // No resource info is available.
                    viewHolder.coverImage.setVisibility(View.GONE);
                    viewHolder.detailsButton.setVisibility(View.GONE);
                }

                // Rows are recycled, so each branch sets every view's visibility explicitly.
                // Otherwise a resource row could show an icon left over from a plain row.
                viewHolder.iconView.setVisibility(View.GONE);
                // A new listener is set on each bind, replacing the one a recycled view carried
                // for another row.
                viewHolder.detailsButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        m_historyList.clearChoices();

                        // In two-pane layouts the row stays checked to mark whose details are
                        // shown. In one pane the checks are only cleared. The parent fragment must
                        // be a HistoryFragment.
                        if (getResources().getBoolean(R.bool.history_has_two_panes))
                            m_historyList.setItemChecked(position, true);

                        ((HistoryFragment)getParentFragment()).openHistoryDetails(sourceItem.getResourceId());
                    }
                });
            }
            else
            {
                // Plain history items get their title and optional icon from the source item
                // itself.
                viewHolder.titleText.setText(StringUtility.renderWithBestFonts(historyItem.getSourceItem().getHistoryTitle()));

                Drawable icon = historyItem.getSourceItem().getIcon(getActivity());

                if (icon != null)
                {
                    viewHolder.iconView.setImageDrawable(icon);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                }
                else
                    viewHolder.iconView.setVisibility(View.GONE);

                // Hidden because a recycled view may come from a resource row.
                viewHolder.coverImage.setVisibility(View.GONE);
                viewHolder.detailsButton.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the row's child views so bindView skips repeated findViewById lookups.
         */
        private class ViewHolder
        {
            CoverImageView coverImage;
            ImageView iconView;
            TextView titleText;
            View detailsButton;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_history_master, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created with the view, and the loader callbacks feed it; until then they
        // skip the swap because m_adapter is null.
        m_adapter = new HistoryItemAdapter(getActivity());

        m_historyList = (ListView) view.findViewById(android.R.id.list);
        m_historyList.setOnItemClickListener(m_onItemClickListener);
        m_historyList.setOnItemLongClickListener(m_historyItemLongClickListener);
        m_historyList.setAdapter(m_adapter);

        // Its visibility is driven by onLoadFinished.
        m_noHistoryView = view.findViewById(android.R.id.empty);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The loader belongs to the activity's LoaderManager, so it can outlive this fragment's
        // view. A new loader is started with initLoader; an existing one is restarted after saving
        // the current selection.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(7);

        if (loader == null)
            getActivity().getSupportLoaderManager().initLoader(7, null, m_loaderCallbacks);
        else
        {
            // Returns INVALID_POSITION when no row is checked, so nothing is reselected.
            int selectedPosition = m_historyList.getCheckedItemPosition();
            if (selectedPosition != ListView.INVALID_POSITION)
            {
                HistoryItem historyItem = m_adapter.getHistoryItem(selectedPosition);
                // Only resource rows can be reselected, because the pending selection matches rows
                // by resource id.
                if (historyItem.getSourceItem() instanceof ResourceBackedHistoryItem)
                {
                    ResourceBackedHistoryItem sourceItem = (ResourceBackedHistoryItem) historyItem.getSourceItem();
                    m_adapter.selectItem(sourceItem.getResourceId());
                }
            }

            // Reloads so the rows rebind and the saved selection is applied.
            getActivity().getSupportLoaderManager().restartLoader(7, null, m_loaderCallbacks);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The receiver is registered only from onResume to onPause, so updates sent while paused
        // are not received here.
        IntentFilter filter = new IntentFilter(HistoryManager.ACTION_HISTORY_UPDATED);
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(m_receiver, filter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(m_receiver);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public void setSelectedItem(String resourceId)
    {
        // Has no effect in single-pane layouts, where rows are not kept checked.
        if (getResources().getBoolean(R.bool.history_has_two_panes))
            m_adapter.selectItem(resourceId);
    }

    private void restartLoader()
    {
        // Skips the restart when the fragment is not attached to an activity.
        if (getActivity() != null)
            getActivity().getSupportLoaderManager().restartLoader(7, null, m_loaderCallbacks);
    }

    private final BroadcastReceiver m_receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Repeats the filter's action check before reloading the list.
            if (HistoryManager.ACTION_HISTORY_UPDATED.equals(intent.getAction()))
                restartLoader();
        }
    };

    private void createHistoryExtrasPopup(View view)
    {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.setOnMenuItemClickListener(m_optionMenuClick);
        popup.inflate(R.menu.documents_popup_menu);
        // Aligns the popup with the anchor's right edge.
        popup.setGravity(Gravity.RIGHT);
        popup.show();
    }
    private final PopupMenu.OnMenuItemClickListener m_optionMenuClick = new PopupMenu.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            if (item.getItemId() == R.id.delete_option)
                askToDeleteHistoryItemDialog();

            // Returns false for every item, including delete, so the click is always reported as
            // not consumed.
            return false;
        }
    };

    private void askToDeleteHistoryItemDialog()
    {
        Dialog dialog = createAskToDeleteHistoryItemDialog();
        dialog.show();
    }
    /**
     * Resource rows remove every history item for that resource; other rows remove only this item.
     * For example, a row for a book deletes all history entries for that book. The toast always
     * reports one item.
     */
    private void deleteHistoryItem()
    {
        HistoryItem historyItem = m_adapter.getHistoryItem(m_currentPosition);

        HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());

        if (historyItem.getSourceItem() instanceof ResourceBackedHistoryItem)
        {
            historyManager.deleteAllHistoryItemsForResource(((ResourceBackedHistoryItem)historyItem.getSourceItem()).getResourceId());
        }
        else
        {
            historyManager.deleteHistoryItem(historyItem);
        }

        Toast.makeText(getActivity(), R.string.deleted_one_history_item, Toast.LENGTH_SHORT).show();
    }
    private Dialog createAskToDeleteHistoryItemDialog()
    {
        // Only Yes runs deleteHistoryItem; No has no listener and just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.delete_history_item_prompt)
                .setPositiveButton(R.string.dialog_yes_button_caption, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        deleteHistoryItem();
                    }
                })
                .setNegativeButton(R.string.dialog_no_button_caption, null);

        return builder.create();
    }

    /** Creates a new instance of the fragment. */
    public static HistoryMasterFragment newInstance()
    {
        return new HistoryMasterFragment();
    }

    /**
     * Tapping a row clears all checks; in two-pane layouts the details pane is first cleared with
     * null, then the parent HistoryFragment navigates to the entry.
     */
    private final AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            HistoryItem historyItem = m_adapter.getHistoryItem(position);

            m_historyList.clearChoices();

            if (getResources().getBoolean(R.bool.history_has_two_panes))
                ((HistoryFragment) getParentFragment()).openHistoryDetails(null);

            ((HistoryFragment) getParentFragment()).navigateToEntry(historyItem);
        }
    };
}
