package com.solvolio.commonlogos.versepicker.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.versepicker.view.TableOfContentsFragment;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.digitallibrary.TableOfContentsData;
import com.solvolio.digitallibrary.TableOfContentsEntryData;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Table of Contents ViewModel for displaying the Table of Contents UI.
 */
public final class TableOfContentsViewModel implements Closeable
{
    /**
     * Work units run one after another on this runner; close() cancels them all, and onPostExecute
     * checks for that before touching any state.
     */
    private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_runner;
    
    private final Resource m_resource;
    private final ArrayList<TableOfContentsSelectedItemChangedListener> m_updateListeners;
    
    private TableOfContentsFragment m_fragment;
    private ApplicationActivity m_activity;
    private TableOfContentsEntryData m_entry;
    private TableOfContentsData m_data;
    /**
     * Entries above the current one, pushed on drill-down and popped by goUp(); an empty stack
     * means the view shows the top level.
     */
    private final Stack<TableOfContentsEntryData> m_stackParentEntries;
    
    private boolean m_isDataLoaded;
    private boolean m_isLoadingData;
    private boolean m_closed;

    /**
     * Initializes the TableOfContentsViewModel.
     *
     * @param fragment   The fragment that hosts the view; must be attached to an activity.
     * @param resource   The current resource.
     */
    public TableOfContentsViewModel (TableOfContentsFragment fragment, Resource resource)
    {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment");
        }
        
        if (fragment.getActivity() == null) {
            throw new IllegalArgumentException("activity");
        }
        
        m_fragment = fragment;
        m_activity = (ApplicationActivity) fragment.getActivity();
        
        m_resource = resource;
        
        m_stackParentEntries = new Stack<>();
        // Starts with an empty entry, which stands for the root of the table of contents until a
        // child is chosen.
        m_entry = new TableOfContentsEntryData();
        
        m_runner = new QueuedAsyncTaskRunner<>("TableOfContentsViewModelRunner");
        
        m_updateListeners = Lists.newArrayList();
    }
    
    /**
     * Gets the resource for this TableOfContentsViewModel.
     */
    public Resource getResource ()
    {
        verifyNotClosed();
        
        return m_resource;
    }
    
    /**
     * Returns true if the model can go up one or more levels in the table of contents.
     */
    public boolean canGoUp ()
    {
        verifyNotClosed();
        
        // Going up is refused during a load, because setEntry throws while m_isLoadingData is set.
        return m_resource != null && !m_stackParentEntries.isEmpty() && !m_isLoadingData;
    }
    
    /**
     * If CanGoUp is <b>true</b>, go up one level in the table of contents.
     */
    public void goUp ()
    {
        verifyNotClosed();
        
        if (canGoUp()) {
            String parentTitleToUpdate;
            
            // Pop comes before peek, so the peeked entry is the new entry's own parent, or nothing
            // when back at the root.
            setEntry(m_stackParentEntries.pop());
            
            if (!m_stackParentEntries.isEmpty()) {
                TableOfContentsEntryData parentItem = m_stackParentEntries.peek();
                parentTitleToUpdate = parentItem.title;
            } else {
                // An empty string tells listeners that the root level has no parent title.
                parentTitleToUpdate = "";
            }
            
            fireSelectedItemUpdated(m_entry.title, parentTitleToUpdate);
        }
    }
    
    /**
     * Returns true if data is loading or will be loaded soon.  Returns false if data has
     * already been loaded, regardless of whether or not the operation succeeded.
     */
    public boolean isLoadingData ()
    {
        verifyNotClosed();
        
        return m_isLoadingData;
    }
    
    /**
     * Starts loading the data for whatever fragment the client wants to display, if
     * any.  The fragment will be notified using the onDataLoaded() callback when the
     * load completes.
     */
    public void startLoadingData ()
    {
        verifyNotClosed();
        
        if (m_resource == null) {
            throw new IllegalStateException("m_resource == null");
        }
        
        // If data is already loaded, the fragment is called back at once with no new work
        // submitted; a load already in flight is not started twice.
        if (m_isDataLoaded) {
            m_fragment.onDataLoaded();
        } else if (!m_isLoadingData) {
            m_isLoadingData = true;
            
            m_runner.submit(new AsyncWorkUnit<TableOfContentsData>() {
                
                @Override
                @SuppressWarnings("synthetic-access")
                protected TableOfContentsData doInBackground ()
                {
                    // Captures m_entry as it is when the background work runs; setEntry cannot
                    // change it mid-load because it throws while loading.
                    return m_resource.loadTableOfContents(m_entry.toTableOfContentsPath(), this.getWorkState());
                }
                
                @Override
                @SuppressWarnings("synthetic-access")
                protected void onPostExecute (TableOfContentsData result)
                {
                    // After close or cancel, the flags are left untouched and the fragment is not
                    // called back, so a closed model never reaches a detached fragment.
                    if (m_closed || this.getWorkState().isCancelled()) {
                        return;
                    }
                    
                    m_isLoadingData = false;
                    // Set even when result is null, so a failed load still counts as loaded and
                    // createView then returns null.
                    m_isDataLoaded = true;
                    m_data = result;
                    
                    m_fragment.onDataLoaded();
                }
            });
        }
    }
    
    /**
     * Updates the activity for which fragments managed by the ViewModel will show
     * themselves.
     *
     * @param activity   New activity to use.
     */
    public void changeActivity (ApplicationActivity activity)
    {
        verifyNotClosed();
        
        m_activity = activity;
    }
    
    /**
     * Resource title to use when the table of contents is displayed without any other
     * title information.
     */
    public String getResourceTitle ()
    {        
        // Does not check whether the model is closed, and fails with NullPointerException when the
        // resource is null.
        return ResourceInfo.ensureGetFieldString(m_resource.getResourceId(), ResourceField.TITLE, true);
    }
    
    /**
     * Gets the title for the current contents of the ViewModel.
     */
    public String createTitle ()
    {
        verifyNotClosed();
        
        // Falls back to the generic "table of contents" string when the entry has no title, as at
        // the root.
        return !StringUtility.isNullOrEmpty(m_entry.title) ? m_entry.title : m_activity.getString(R.string.table_of_contents);
    }
    
    /**
     * Gets the view for the current contents of the view model, or null if no data
     * has been loaded.
     */
    public View createView ()
    {
        verifyNotClosed();
        
        View result = null;
        
        if (m_data != null) {
            TableOfContentsEntryData[] entries = m_data.entries;
            
            // For audio resources the first toc item may correspond to the whole resource
            // (article number 0); that item is left out of the list of toc entries.
            if (entries.length > 0 && IResourceInfoUtility.isAudioResource(m_resource.getResourceId())) {
                // The resource lock is held only while the offset is resolved to an article, and
                // try-with-resources releases it on every path.
                try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resource.getResourceId())) {
                    // Reads entries[0], which exists because the entries array is known to be
                    // non-empty here.
                    if (m_resource.createPositionFromIndexedOffset(
                            m_data.entries[0].indexedOffset, WorkState.NONE).getArticleNumber() == 0) {
                        // Drops the first entry: with 5 entries whose first is article 0, the list
                        // shows entries 1 to 4.
                        entries = Arrays.copyOfRange(entries, 1, entries.length);
                    }
                }
            }
            
            ListView view = (ListView) m_activity.getLayoutInflater().inflate(R.layout.toc_list, null);
            view.setAdapter(new TableOfContentsItemAdapter(entries));
            result = view;
        }
        
        return result;
    }
    
    /**
     * Cancels any pending asynchronous work and finalizes the ViewModel for disposal.
     * No other methods will work once Close has been called.
     */
    @Override
    public void close ()
    {
        verifyNotClosed();
        
        // Cancel comes before the flag is set; since verifyNotClosed runs first, closing twice
        // throws IllegalStateException.
        m_runner.cancelAll();
        m_closed = true;
    }
    
    /**
     * Clears the loaded data and flag, so the next startLoadingData call fetches the new entry's
     * contents.
     */
    private void setEntry (TableOfContentsEntryData entry)
    {
        if (m_isLoadingData) {
            // Updating during an asynchronous load is not supported.
            throw new IllegalStateException();
        }
        
        m_entry = entry;
        m_data = null;
        m_isDataLoaded = false;
    }

    private void verifyNotClosed ()
    {
        if (m_closed) {
            throw new IllegalStateException();
        }
    }

    private void fireSelectedItemUpdated (String newSelectedItemTitle, String lastSelectedItemTitle)
    {
        for (TableOfContentsSelectedItemChangedListener listener : getListenersToUpdate()) {
            listener.tableOfContentsSelectedItemUpdated(newSelectedItemTitle, lastSelectedItemTitle);
        }
    }

    private List<TableOfContentsSelectedItemChangedListener> getListenersToUpdate ()
    {
        synchronized (m_updateListeners) {
            // Copies the list under its lock, so listeners run without the lock held and may add
            // or remove listeners while being notified.
            return Lists.newArrayList(m_updateListeners);
        }
    }

    private class TableOfContentsItemAdapter extends BaseAdapter
    {
        private final TableOfContentsEntryData[] m_entries;
        private final LayoutInflater m_inflater;
        private class OnItemButtonClickListener implements View.OnClickListener
        {
            private TableOfContentsEntryData m_item;

            OnItemButtonClickListener (TableOfContentsEntryData item)
            {
                m_item = item;
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void onClick (View v)
            {
                // A click during a load is ignored, since setEntry would throw.
                if (m_isLoadingData) {
                    return;
                }

                // Listeners hear about the change before the state moves, with the current entry
                // given as the last selected title.
                fireSelectedItemUpdated(m_item.title, m_entry.title);

                // The current entry is pushed before it is replaced, so goUp() can return to it.
                m_stackParentEntries.push(m_entry);
                setEntry(m_item);

                m_fragment.displayTableOfContentsEntry(true);
            }
        }

        private class OnItemRowClickListener implements View.OnClickListener
        {
            private TableOfContentsEntryData m_data;

            OnItemRowClickListener (TableOfContentsEntryData data)
            {
                m_data = data;
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void onClick (View v)
            {
                m_fragment.navigateToEntry(m_data);
            }
        }

        private class ViewHolder
        {
            View detailButton;
            TextView titleText;
        }
        
        public TableOfContentsItemAdapter (TableOfContentsEntryData[] entries)
        {
            m_entries = entries;
            m_inflater = m_activity.getLayoutInflater();
        }
        
        @Override
        public int getCount ()
        {
            return m_entries.length;
        }
        

        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            // Rows are reused, and every row from createNewView carries a ViewHolder tag.
            if (convertView == null) {
                // inflate if no view can be reused
                convertView = createNewView(parent);
            }

            //get the row

            TableOfContentsEntryData data = m_entries[position];

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleText.setText(StringUtility.renderWithBestFonts(data.title));
            if(data.hasChildren) {
                holder.detailButton.setVisibility(View.VISIBLE);
                holder.detailButton.setOnClickListener(new OnItemButtonClickListener(data));
            } else {
                // Hidden rows keep a click listener from earlier use, but an invisible view does
                // not receive clicks.
                holder.detailButton.setVisibility(View.INVISIBLE);
            }
            // Tapping a row's title opens that entry; only the detail button drills down into its
            // children.
            OnItemRowClickListener rowClickListener = new OnItemRowClickListener(data);
            holder.titleText.setOnClickListener(rowClickListener);

            return convertView;
        }

        private View createNewView (ViewGroup parent)
        {
            View result = m_inflater.inflate(R.layout.toc_item, null);
            ViewHolder holder = new ViewHolder();
            holder.detailButton = result.findViewById(R.id.listview_detail_button);
            holder.titleText = (TextView) result.findViewById(R.id.toc_title);
            result.setTag(holder);
            
            return result;
        }

        @Override
        public Object getItem (int pos)
        {
            return m_entries[pos];
        }
        

        @Override
        public long getItemId (int pos)
        {
            // Row ids are positions, so they are stable only while the entries array stays the
            // same.
            return pos;
        }
    }
}
