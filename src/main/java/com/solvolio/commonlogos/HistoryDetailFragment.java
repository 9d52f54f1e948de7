/*
 * Lists the history entries of one resource inside a parent HistoryFragment. newInstance stores
 * the resource ID in the arguments. onViewCreated reads that ID, sets the parent's toolbar title
 * and attaches a cursor adapter, and onActivityCreated starts loader 8, which queries
 * HistoryManager in the background and swaps the result into the adapter. While the fragment is
 * resumed, a history-updated local broadcast restarts the loader. A tap navigates through the
 * parent, and a long press or options tap opens a popup whose delete option asks for confirmation
 * and deletes the entry at the recorded position.
 */
package com.solvolio.commonlogos;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ContextUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.OurAsyncTaskLoader;

public class HistoryDetailFragment extends Fragment  {

    private ListView m_historyDetailList;
    private HistoryDetailAdapter m_adapter;

    private String m_resourceId;
    /**
     * Row position recorded when the options popup opens; the delete confirmation later reads it.
     */
    private int m_currentPosition;

    /**
     * The "ResourceId" key must match the one read back in onViewCreated.
     */
    public static HistoryDetailFragment newInstance(String resourceId) {

        Bundle bundle = new Bundle();
        bundle.putString("ResourceId", resourceId);
        HistoryDetailFragment historyDetailFragment = new HistoryDetailFragment();
        historyDetailFragment.setArguments(bundle);
        return historyDetailFragment;
    }

    //region fragment LifeCycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            m_resourceId = getArguments().getString("ResourceId");
        }

        // Set this fragment's title.
        String fragmentTitle = null;
        // With no ID or no title found, the toolbar title is set to null; otherwise it is the
        // history string, ": " and the resource's best title or custom title.
        if (!StringUtility.isNullOrEmpty(m_resourceId)) {
            String resourceTitle = IResourceInfoUtility.getBestTitle(LogosServices.getLibraryCatalog().getResourceInfo(
                    m_resourceId,
                    new ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE)));
            if (resourceTitle != null) {
                fragmentTitle = getString(R.string.history) + ": " + resourceTitle;
            }
        }
        // Needs a parent fragment whose view contains R.id.toolbar; without one this line throws.
        Toolbar toolbar = (Toolbar) getParentFragment().getView().findViewById(R.id.toolbar);
        toolbar.setTitle(fragmentTitle);

        m_adapter = new HistoryDetailAdapter(getActivity());
        m_historyDetailList = (ListView)view.findViewById(R.id.history_detail_list);
        m_historyDetailList.setAdapter(m_adapter);
        m_historyDetailList.setOnItemClickListener(m_onItemClickListener);
        m_historyDetailList.setOnItemLongClickListener(m_historyDetailItemLongClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create the loader for the history details.
        Bundle args = new Bundle();
        args.putString("ResourceId", m_resourceId);

        // The loader belongs to the activity's LoaderManager under ID 8. initLoader keeps an
        // existing loader's old arguments, so when one already exists it is restarted to pick up
        // this fragment's resource ID.
        Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(8);
        if (loader == null) {
            getActivity().getSupportLoaderManager().initLoader(8, args, m_loaderCallbacks);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(8, args, m_loaderCallbacks);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(HistoryManager.ACTION_HISTORY_UPDATED);
        // The receiver is registered here and unregistered in onPause, so broadcasts only refresh
        // the list while the fragment is resumed.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(m_receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister receiver
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(m_receiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    //endregion

    //region private methods
    private void restartLoader() {

        Bundle args = new Bundle();
        args.putString("ResourceId", m_resourceId);
        // A broadcast can arrive after the fragment is detached, when getActivity returns null; in
        // that case the reload is skipped.
        if (getActivity() != null) {
            getActivity().getSupportLoaderManager().restartLoader(8, args, m_loaderCallbacks);
        }
    }

    private void createHistoryDetailExtrasPopup(View itemView) {
        PopupMenu historyDetailExtrasPopupMenu = new PopupMenu(itemView.getContext(), itemView);
        historyDetailExtrasPopupMenu.setOnMenuItemClickListener(m_optionMenuClick);

        historyDetailExtrasPopupMenu.inflate(R.menu.documents_popup_menu);
        historyDetailExtrasPopupMenu.setGravity(Gravity.RIGHT);
        historyDetailExtrasPopupMenu.show();
    }

    private void askToDeleteHistoryDetailItemDialog() {
        Dialog dialog = createAskToDeleteHistoryDetailItemDialog();
        dialog.show();
    }

    private void deleteHistoryDetailItem() {
        // Uses the position recorded when the popup opened, not the current selection.
        HistoryItem item = m_adapter.getHistoryItem(m_currentPosition);
        // Rows must come from resource panel history; any other kind throws
        // IllegalArgumentException.
        Preconditions.checkArgument(item.getSourceItem() instanceof ResourcePanelHistoryItem);

        HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
        historyManager.deleteHistoryItem(item);
        Toast.makeText(getActivity(), R.string.deleted_one_history_item, Toast.LENGTH_SHORT).show();
    }

    private Dialog createAskToDeleteHistoryDetailItemDialog() {

        // Build the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The negative button has no listener, so "no" only dismisses the dialog.
        builder.setMessage(R.string.delete_history_item_prompt)
                .setPositiveButton(R.string.dialog_yes_button_caption, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteHistoryDetailItem();
                    }
                })
                .setNegativeButton(R.string.dialog_no_button_caption, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }
    //endregion

    //region private property
    private final LoaderManager.LoaderCallbacks<Cursor> m_loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reads the resource ID from the bundle given to initLoader or restartLoader, not from
            // the field.
            return new HistoryDetailLoader(getActivity(), args.getString("ResourceId"));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            // The adapter is created in onViewCreated and may be missing; the ID check keeps other
            // loaders' cursors out of this list.
            if (loader.getId() == 8 && m_adapter != null) {
                m_adapter.swapCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

            // swapCursor detaches the old cursor without closing it; the loader closes it in
            // releaseResources.
            if (m_adapter != null)
                m_adapter.swapCursor(null);
        }
    };

    private final AdapterView.OnItemLongClickListener m_historyDetailItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {

            // The popup anchors on the row's options button rather than on the whole row.
            View extrasButton = v.findViewById(R.id.note_expand_options);
            createHistoryDetailExtrasPopup(extrasButton);
            m_currentPosition = position;

            // Returning true consumes the long press so the item click does not also fire.
            return true;
        }
    };

    private final View.OnClickListener m_historyItemExpandOptionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            // The options button sits inside a row, so its position is found from the view.
            m_currentPosition = m_historyDetailList.getPositionForView(view);
            createHistoryDetailExtrasPopup(view);
        }
    };

    private final PopupMenu.OnMenuItemClickListener m_optionMenuClick = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id=item.getItemId();
            if (id == R.id.delete_option) {
                askToDeleteHistoryDetailItemDialog();
            }
            return false;
        }
    };

    private final AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

        // Requires the parent to be a HistoryFragment; the cast throws otherwise.
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            //navigate
            ((HistoryFragment)getParentFragment()).navigateToEntry(m_adapter.getHistoryItem(position));
        }
    };

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Regenerate list and update UI in response to history updated events.
            if (HistoryManager.ACTION_HISTORY_UPDATED.equals(intent.getAction())) {
                restartLoader();
            }
        }
    };
    //endregion

    private static final class HistoryDetailLoader extends OurAsyncTaskLoader<Cursor> {

        /**
         * The ID is fixed for the loader's lifetime; a different resource needs a restart with new
         * arguments.
         */
        private String m_resourceId;

        public HistoryDetailLoader(Context context, String resourceId) {

            super(context);
            m_resourceId = resourceId;
        }

        @Override
        public Cursor loadInBackgroundCore() {

            Cursor cursor = null;
            // A null or empty ID yields a null cursor, which leaves the list empty.
            if (!StringUtility.isNullOrEmpty(m_resourceId)) {
                HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
                cursor = historyManager.getResourceHistory(m_resourceId);
            }
            return cursor;
        }

        @Override
        protected void releaseResources(Cursor data) {
            // Closes each cursor the loader discards, so the adapter must stop using it first.
            DatabaseUtility.closeQuietly(data);
        }

        @Override
        public String getLoadingStartedIntentAction() {
            return null;
        }

        @Override
        public String getLoadingFinishedIntentAction() {
            return null;
        }
    }

    private class HistoryDetailAdapter extends CursorAdapter {

        private final LayoutInflater m_inflater;

        public HistoryDetailAdapter(Context context) {

            // Starts with no cursor, and flags 0 set neither auto-requery nor a content observer;
            // only the loader supplies new data.
            super(context, null, 0);
            m_inflater = LayoutInflater.from(context);
        }

        public HistoryItem getHistoryItem(int position) {
            HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
            // getItem returns the adapter's cursor moved to that row, which HistoryManager turns
            // into a HistoryItem.
            Cursor cursor = (Cursor)getItem(position);
            return historyManager.getHistoryItem(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View view = m_inflater.inflate(R.layout.history_item, null);

            final ViewHolder holder = new ViewHolder();
            holder.coverImage = (CoverImageView) view.findViewById(R.id.history_resource_cover);
            holder.iconView = (ImageView)view.findViewById(R.id.history_item_icon);
            holder.titleText = (TextView) view.findViewById(R.id.history_item_title);
            holder.detailsButton = view.findViewById(R.id.listview_detail_button);

            // Keeps the looked-up child views on the row so bindView does not search for them on
            // each bind.
            view.setTag(holder);

            // Set initial drawing state.
            int expandButtonColor = ContextUtility.obtainStyledColorAttribute(getContext(), R.attr.expandButtonColor);
            ImageView expandOptionsView = (ImageView)view.findViewById(R.id.note_expand_options);
            expandOptionsView.setColorFilter(expandButtonColor);
            // Every row shares one click listener, which works out the row position from the
            // clicked view.
            expandOptionsView.setOnClickListener(m_historyItemExpandOptionClickListener);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            final ViewHolder holder = (ViewHolder) view.getTag();

            HistoryManager historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
            HistoryItem item = historyManager.getHistoryItem(cursor);
            Preconditions.checkArgument(item.getSourceItem() instanceof ResourcePanelHistoryItem);

            holder.titleText.setText(StringUtility.renderWithBestFonts(item.getSourceItem().getHistoryTitle()));

            // Only the title is shown; the cover, icon and details button are hidden on every bind
            // because rows are reused.
            holder.coverImage.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
            holder.detailsButton.setVisibility(View.GONE);
        }

        public class ViewHolder {
            CoverImageView coverImage;
            ImageView iconView;
            TextView titleText;
            View detailsButton;
        }
    }
}
