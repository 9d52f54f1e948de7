/*
 * Shows a list of resources that can be filtered and opens the tapped one in the main activity.
 * The filter text can come from an inline text box, from a search view in the action bar, or from
 * neither, depending on the SearchBarOption set in the arguments. Each input path stores the text
 * in m_currentFilter and calls updateFilteredResourceInfos. That method rebuilds
 * m_filteredResourceInfos from the full m_resourceInfos list, keeps only local resources when
 * offline, and redraws the adapter. The adapter reads that list through getFilteredResourceInfos,
 * marks the active resource with a checkmark and re-checks the selected row.
 */
package com.solvolio.commonlogos.preferredbible;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.CoverImageView;
import com.solvolio.commonlogos.LogosListFragment;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.digitallibrary.DownloadState;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.JavaResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.SyncedResourceDownloadUtility;
import com.solvolio.utility.ConnectivityUtility;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ClearableAutoCompleteTextView;
import com.solvolio.utility.android.MenuItemUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.WindowUtility;

import java.util.List;

public class ResourceListFragment extends LogosListFragment {
    /**
     * Used only when the search bar lives in the action bar: every keystroke refilters, and
     * submitting also closes the soft keyboard.
     */
    private final SearchView.OnQueryTextListener m_onQueryTextListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    m_currentFilter = query;
                    updateFilteredResourceInfos();

                    WindowUtility.hideSoftKeyboard(getActivity(), getActivity().getWindow());

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    m_currentFilter = newText;
                    updateFilteredResourceInfos();

                    return true;
                }
            };

    /**
     * Collapsing the search action view resets the filter to empty, so the full list comes back.
     * Returning true lets both expand and collapse go ahead.
     */
    private final MenuItemCompat.OnActionExpandListener m_onActionExpandListener =
        new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                m_currentFilter = "";
                updateFilteredResourceInfos();

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        };

    /**
     * Watches the inline search bar; only onTextChanged acts, refiltering on every change of its
     * text.
     */
    private final TextWatcher m_textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            m_currentFilter = s.toString();
            updateFilteredResourceInfos();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Handles a row tap: it updates selection, may prompt a download, may move the active
     * resource, then hands off to onResourceInfoSelected. The position indexes the filtered list,
     * not the full one.
     */
    private final AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            getListView().clearChoices();
            ResourceInfo resourceInfo = getFilteredResourceInfos().get(position);

            // In two-pane mode the tapped row stays checked, and its id is remembered so getView
            // can re-check it, because every adapter notify clears the choices.
            if (hasTwoPanes()) {
                getListView().setItemChecked(position, true);
                m_selectedResourceId = resourceInfo.getResourceId();
            }

            boolean hasActiveResource = !StringUtility.isNullOrEmpty(m_activeResourceId);
            boolean isActiveResourceChanged = !Objects.equal(m_activeResourceId, resourceInfo.getResourceId());

            // The prompt applies on a connection that is not Wi-Fi, or whenever the product
            // configuration asks for it.
            boolean shouldDownload = ConnectivityUtility.isConnectedButNotWifi(ApplicationUtility.getApplicationContext())
                    || CommonLogosServices.getProductConfiguration().shouldPromptToDownloadPreferredBible();

            // Example: the active resource is A, B is tapped on a cellular connection, B is remote
            // and the user is signed in, so the dialog is shown; tapping A again shows nothing,
            // since the active resource is unchanged.
            if ((!hasActiveResource || isActiveResourceChanged) && shouldDownload && canDownloadResource(resourceInfo.getResourceId()))
                DownloadPreferredBibleDialog.createDialog(getActivity(), IResourceInfoUtility.getBestTitle(resourceInfo), resourceInfo.getResourceId());

            // The active id moves to the tapped resource only when one was already set; with no
            // active resource it stays empty here and only setActiveResourceId can set it.
            if (hasActiveResource && isActiveResourceChanged)
                m_activeResourceId = resourceInfo.getResourceId();

            onResourceInfoSelected(position, resourceInfo);

            // Redraws so the checkmark follows the new active resource.
            m_adapter.notifyDataSetChanged();
        }
    };

    /**
     * On any connectivity change the existing rows are redrawn, but the filtered list is not
     * rebuilt here. Returns early when the fragment has no activity.
     */
    private final NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener m_onNetworkConnectionChanged = new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener() {
        @Override
        public void onNetworkConnectivityChanged(boolean wasConnected, boolean isConnected, boolean wasWifi, boolean isWifi) {
            if (getActivity() == null)
                return;

            m_adapter.notifyDataSetChanged();
        }
    };

    /**
     * Chooses where search input comes from: nowhere, the inline text box, or a collapsible search
     * view in the action bar.
     */
    public enum SearchBarOption {
        NONE, INLINE, ACTION_BAR;
    }

    /**
     * onCreate reads the "SearchBarOption" key back with valueOf, so this fragment expects its
     * arguments to be built here.
     */
    protected static Bundle getArguments(SearchBarOption searchBarOption, boolean shouldAuthenticate) {
        Bundle arguments = LogosListFragment.getArguments(shouldAuthenticate);
        arguments.putString("SearchBarOption", searchBarOption.name());
        return arguments;
    }

    private ResourceListAdapter m_adapter;
    /**
     * Complete unfiltered list; setResourceInfos copies into it, so later changes to the caller's
     * list do not show up here.
     */
    private final List<ResourceInfo> m_resourceInfos = Lists.newArrayList();
    /**
     * Id of the resource that gets the checkmark; null or empty means none.
     */
    private String m_activeResourceId;
    /**
     * Row kept checked in two-pane mode; set only by a tap.
     */
    private String m_selectedResourceId;
    /**
     * One-shot request, cleared after the first scroll attempt.
     */
    private boolean m_scrollActiveResourceIntoView;
    private NetworkConnectivityMonitor m_networkMonitor;

    private ClearableAutoCompleteTextView m_searchBar;
    private SearchBarOption m_searchBarOption;
    private int m_listItemSidePadding;
    private int m_listItemDialogSidePadding;

    public void setScrollActiveResourceIntoView(boolean scrollActiveResourceIntoView) {
        m_scrollActiveResourceIntoView = scrollActiveResourceIntoView;
    }

    /**
     * Holds the layout of whichever row was inflated last; each new inflation overwrites it.
     */
    private LinearLayout m_listItem;
    /**
     * Null until the first filtering pass; getFilteredResourceInfos fills it on demand.
     */
    private List<ResourceInfo> m_filteredResourceInfos;
    /**
     * Starts null, which isNullOrEmpty treats as no filter.
     */
    private String m_currentFilter;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        m_searchBarOption = SearchBarOption.valueOf(getArguments().getString("SearchBarOption"));
        // The options menu, and with it the search action view, exists only for ACTION_BAR.
        setHasOptionsMenu(m_searchBarOption == SearchBarOption.ACTION_BAR);

        // getDimension returns pixels as a float; the cast drops any fraction.
        m_listItemSidePadding = (int)getResources().getDimension(R.dimen.list_item_side_padding);
        m_listItemDialogSidePadding = (int)getResources().getDimension(R.dimen.list_item_dialog_side_padding);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_searchBar = (ClearableAutoCompleteTextView)view.findViewById(R.id.search_bar);
        // The search bar is always inflated by addHeaderView, and is hidden unless INLINE. The
        // watcher is attached anyway and only fires when the bar's text changes.
        m_searchBar.setVisibility(m_searchBarOption == SearchBarOption.INLINE ? View.VISIBLE : View.GONE);
        m_searchBar.addTextChangedListener(m_textWatcher);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Scrolls without animation if a scroll was requested before the fragment resumed.
        scrollActiveResourceIntoViewIfPossible(false);

        // A new monitor is made on each resume and stopped in onPause, so the two calls stay
        // paired.
        m_networkMonitor = new NetworkConnectivityMonitor(getActivity());
        m_networkMonitor.startMonitoring(m_onNetworkConnectionChanged);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // onResume has always set the monitor before this runs.
        m_networkMonitor.stopMonitoring();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the watcher from the bar found in onViewCreated.
        m_searchBar.removeTextChangedListener(m_textWatcher);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        SearchView searchView = new SearchView(getActivity());
        searchView.setOnQueryTextListener(m_onQueryTextListener);
        searchView.setQueryHint(getString(R.string.search));
        // Looks up the platform's search plate by its resource name to restyle it; if it is not
        // found, the default background stays.
        View view = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
        if (view != null)
            view.setBackgroundResource(R.drawable.commonnormal_textfield_search_selected_holo_dark);
        // Adds a search item with id 100 that shows when there is room and collapses its action
        // view back to an icon.
        MenuItem menuItem = menu.add(Menu.NONE, 100, Menu.NONE, R.string.search);
        menuItem.setIcon(MenuItemUtility.getMenuDrawable(getActivity(), R.drawable.ic_menu_search));
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(menuItem, searchView);
        MenuItemCompat.setOnActionExpandListener(menuItem, m_onActionExpandListener);
    }

    @Override
    protected void addHeaderView(LayoutInflater inflater, ViewGroup header)
    {
        inflater.inflate(R.layout.search_bar, header);
    }

    @Override
    protected ListAdapter getAdapter()
    {
        // Created once on first request and reused, so each callback notifies the same adapter.
        if ( m_adapter == null ) {
            m_adapter = new ResourceListAdapter(getActivity());
        }
        return m_adapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener()
    {
        return m_onItemClickListener;
    }

    @Override
    protected String getEmptyViewText()
    {
        return getString(R.string.no_resources);
    }

    @Override
    protected void onUserChanged()
    {
        // After an account change, the list is filtered again with the current filter.
        updateFilteredResourceInfos();
    }

    protected final void setActiveResourceId(String activeResourceId) {
        m_activeResourceId = activeResourceId;
        // Before the adapter exists, nothing needs redrawing; the value is read when rows are
        // first drawn.
        if(m_adapter != null) m_adapter.notifyDataSetChanged();
    }

    protected final void setResourceInfos( List< ResourceInfo > resourceInfos )
    {
        m_resourceInfos.clear();
        m_resourceInfos.addAll( resourceInfos );
        // When authentication is required and the user is not signed in, the list is stored but
        // not refiltered; onUserChanged refilters later.
        if(!getArguments().getBoolean("RequiresAuthentication") || OurAccountManager.getInstance().isAuthenticated())
            updateFilteredResourceInfos();
    }

    protected final List< ResourceInfo > getFilteredResourceInfos()
    {
        // Builds the filtered list on first access, so the adapter can ask for items before any
        // filtering has run.
        if (m_filteredResourceInfos == null)
            updateFilteredResourceInfos();
        return m_filteredResourceInfos;
    }

    /**
     * By default, opens the resource by passing its resource URI to the main activity; subclasses
     * may override this.
     */
    protected void onResourceInfoSelected( int position, ResourceInfo resourceInfo )
    {
        Uri uri = LogosUriUtility.createLogosResUri(resourceInfo.getResourceId());
        Intent intent = MainActivity.newIntent(getActivity());
        intent.setData(uri);
        getActivity().startActivity( intent );
    }

    protected void getWidget(int position, LayoutInflater inflator, final FrameLayout widgetView) {
        // Rows are recycled, so any checkmark left by a different resource is removed first.
        widgetView.removeAllViews();

        ResourceInfo resourceInfo = getFilteredResourceInfos().get(position);
        if (Objects.equal(resourceInfo.getResourceId(), m_activeResourceId))
        {
            ImageView checkmark = new ImageView(getActivity());
            checkmark.setImageResource(R.drawable.checkmark);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            checkmark.setLayoutParams(layoutParams);
            widgetView.addView(checkmark);
        }
    }

    protected final void scrollActiveResourceIntoViewIfPossible(boolean smoothScroll) {
        // The flag is cleared after the first attempt, so later resumes do not scroll again unless
        // the flag is set again.
        if (m_scrollActiveResourceIntoView && getFilteredResourceInfos() != null) {
            forceActiveResourceIntoView(smoothScroll);
            m_scrollActiveResourceIntoView = false;
        }
    }

    protected void downloadActiveResourceIfNeeded() {
        if (StringUtility.isNullOrEmpty(m_activeResourceId))
            return;

        // Automatic downloads happen only over Wi-Fi; on other connections the row tap prompts
        // instead.
        if (!ConnectivityUtility.isConnectionWifi(ApplicationUtility.getApplicationContext()))
            return; // only download automatically over Wi-Fi

        if (canDownloadResource(m_activeResourceId)) {
            SyncedResourceDownloadUtility.startUserDownload(m_activeResourceId);
        }
    }

    /**
     * Fetches fresh catalog data for the id. It returns true only for a downloadable resource,
     * with a signed-in user, whose state is REMOTE, meaning not yet local. A null or empty id, or
     * an unknown resource, gives false.
     */
    private boolean canDownloadResource(String resourceID) {
        if (!StringUtility.isNullOrEmpty(resourceID)) {
            ResourceFieldSet fields = new ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE, ResourceField.DOWNLOAD_STATE, ResourceField.SUPPORTED_PLATFORMS);
            ResourceInfo resourceInfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceID, fields);

            return resourceInfo != null &&
                    JavaResourceInfoUtility.isDownloadable(resourceInfo) &&
                    OurAccountManager.getInstance().isAuthenticated() &&
                    resourceInfo.getDownloadState() == DownloadState.REMOTE;
        }

        return false;
    }

    /**
     * Searches the filtered list in order for the active id; if the filter has hidden it, nothing
     * scrolls.
     */
    private void forceActiveResourceIntoView(boolean smoothScroll) {
        if (m_activeResourceId == null)
            return;
        int index = -1;
        for (int i = 0; i < getFilteredResourceInfos().size(); i++) {
            if (getFilteredResourceInfos().get(i).getResourceId().equals(m_activeResourceId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // The smooth-scroll offset is top minus half the height; for example, a list at top 0
            // and 800 pixels high gives an offset of -400.
            if ( smoothScroll )
                getListView().smoothScrollToPositionFromTop( index, getListView().getTop()-getListView().getHeight()/2 );
            else
                getListView().setSelection(index);
        }
    }

    /**
     * Rebuilds the visible list from scratch in two passes: a text filter, then an offline filter.
     * Input order is kept.
     */
    private void updateFilteredResourceInfos()
    {
        final String searchText = m_currentFilter;
        List<ResourceInfo> filteredResourceInfos;

        if (StringUtility.isNullOrEmpty(searchText)) {
            // No filter: a copy of the whole list, so later edits to m_resourceInfos do not change
            // what is shown.
            filteredResourceInfos = Lists.newArrayList(m_resourceInfos);
        } else {
            OurPredicate<ResourceInfo> searchPredicate = new OurPredicate<ResourceInfo>() {
                @Override
                public boolean apply(ResourceInfo resourceInfo) {
                    // Case-insensitive substring match on either the full or the abbreviated
                    // title; for example, the filter "gos" matches a title containing "Gospel".
                    return StringUtility.containsIgnoreCase(IResourceInfoUtility.getBestTitle(resourceInfo), searchText) ||
                            StringUtility.containsIgnoreCase(IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo), searchText) ;
                }
            };

            filteredResourceInfos = Lists.newArrayList(Iterables.filter(m_resourceInfos, searchPredicate));
        }

        // Offline, only resources whose state is LOCAL remain, applied after the text filter.
        if (!NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            OurPredicate<ResourceInfo> localResourceInfoPredicate = new OurPredicate<ResourceInfo>() {
                @Override
                public boolean apply(ResourceInfo resourceInfo) {
                    return resourceInfo.getDownloadState() == DownloadState.LOCAL;
                }
            };

            filteredResourceInfos = Lists.newArrayList(Iterables.filter(filteredResourceInfos, localResourceInfoPredicate));
        }

        // Always non-null after this, even when nothing matches.
        m_filteredResourceInfos = filteredResourceInfos;

        // The adapter is redrawn only when the fragment is attached and the adapter exists, since
        // its notify touches the list view.
        if (getActivity() != null && m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws rows from the filtered list; each row shows a cover image, title, authors and a widget
     * area.
     */
    private class ResourceListAdapter extends BaseAdapter
    {
        private final LayoutInflater m_inflater;

        public ResourceListAdapter(Context context) {
            m_inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return getFilteredResourceInfos().size();
        }

        @Override
        public ResourceInfo getItem( int position )
        {
            return getFilteredResourceInfos().get( position );
        }

        @Override
        public long getItemId( int position )
        {
            // The position doubles as the id, so ids are not stable across filtering.
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // A new row gets its side padding and a ViewHolder once; recycled rows reuse the
            // holder from their tag.
            if ( convertView == null )
            {
                convertView = m_inflater.inflate( R.layout.resource_list_item, parent, false );
                m_listItem = (LinearLayout)convertView.findViewById(R.id.linear_layout);

                // Rows use different side padding when the fragment is shown as a dialog.
                int padding = getShowsDialog() ? m_listItemDialogSidePadding : m_listItemSidePadding;
                m_listItem.setPadding(padding, m_listItem.getPaddingTop(), padding, m_listItem.getPaddingBottom());

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.coverImage = (CoverImageView)convertView.findViewById( R.id.cover_image );
                viewHolder.resourceTitle = (TextView)convertView.findViewById( R.id.title );
                viewHolder.resourceAuthor = (TextView)convertView.findViewById( R.id.description );
                viewHolder.widget = (FrameLayout)convertView.findViewById(R.id.widget);
                convertView.setTag( viewHolder );
            }

            ResourceInfo resourceInfo = getItem( position );
            final ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            viewHolder.coverImage.setResourceAsync(resourceInfo);
            viewHolder.resourceTitle.setText(IResourceInfoUtility.getBestTitle(resourceInfo));

            // Authors are hidden when the list is empty, and otherwise joined with "; ".
            if(resourceInfo.getAuthors().isEmpty()) {
                viewHolder.resourceAuthor.setVisibility(View.GONE);
            } else {
                viewHolder.resourceAuthor.setVisibility(View.VISIBLE);
                viewHolder.resourceAuthor.setText( StringUtility.join( resourceInfo.getAuthors(), "; " ) );
            }

            getWidget(position, m_inflater, viewHolder.widget);

            // Notify clears all choices, so the remembered two-pane selection is checked again as
            // its row is drawn.
            if (m_selectedResourceId != null && m_selectedResourceId.equals(resourceInfo.getResourceId())) {
                getListView().setItemChecked(position, true);
            }

            return convertView;
        }

        /**
         * Clears checked state before each redraw, so only rows re-checked in getView or by a tap
         * stay checked.
         */
        @Override
        public void notifyDataSetChanged() {
            getListView().clearChoices();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder
    {
        public CoverImageView coverImage;
        public TextView resourceTitle;
        public TextView resourceAuthor;
        public FrameLayout widget;
    }
}
