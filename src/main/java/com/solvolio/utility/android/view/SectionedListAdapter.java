/*
 * Flattens an ordered set of child adapters into one list, where each section is one header row
 * followed by its child's rows. Every lookup walks the sections in insertion order and subtracts
 * each section's size until the position falls inside one. It then delegates with the position
 * minus one, to skip the header. Header titles live in a separate ArrayAdapter whose indexes must
 * stay aligned with the section order. View type 0 is for headers, and each section gets a
 * consecutive block of types after it.
 */
package com.solvolio.utility.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SectionedListAdapter keeps an arbitrary number of adapters and displays
 * them in sections, where each of them is fronted by a textual header.
 */
public class SectionedListAdapter extends BaseAdapter
{
    /**
     * Insertion order sets the section order, and replacing an existing key keeps its original
     * place, so header indexes stay matched.
     */
    private final Map<Integer, Adapter> m_sections = new LinkedHashMap<Integer, Adapter>();
    private final ArrayAdapter<String> m_headers;

    // If provided a fourth integer in the constructor, treat the header layout as containing the optional id of a
    // divider to be hidden on the first header.
    private int m_dividerId;

    /**
     * Create a simple sectioned adapter with built-in (textual) headers and no header dividers.
     */
    public SectionedListAdapter( Context context, int headerResource )
    {
        // Without a text view id, ArrayAdapter needs the header layout itself to be a TextView.
        m_headers = new ArrayAdapter<String>( context, headerResource );
    }

    /**
     * Create a sectioned adapter with textual headers whose first header hides the given divider.
     */
    public SectionedListAdapter( Context context, int headerResource, int textViewId, int dividerId )
    {
        m_headers = new ArrayAdapter<String>( context, headerResource, textViewId, new ArrayList<String>() );
        // getView looks up this id in the first header's view and hides it.
        m_dividerId = dividerId;
    }

    /**
     * Adds or replaces the section with the given key.
     *
     * @param sectionId key of the section; a header is added only for a new key
     * @param adapter  entities that will be listed under the header
     */
    public void addSection( int sectionId, String sectionTitle, Adapter adapter )
    {
        if (!m_sections.containsKey( sectionId ) )
        {
            // A reused key keeps its old title, and the new sectionTitle is ignored.
            m_headers.add( sectionTitle );
        }

        m_sections.put( sectionId, adapter );
        // Only addSection and clear notify; changes inside a child adapter are not passed on by
        // this adapter.
        notifyDataSetChanged();
    }

    /**
     * Retrieve item from a stack of adapters; headers return the section key.
     */
    public Object getItem( int position )
    {
        for (Object section : m_sections.keySet())
        {
            Adapter adapter = m_sections.get( section );
            // Example: sections of 2 and 3 items give position 0 header, 1-2 first items, 3
            // header, 4-6 second items, and a count of 7.
            int size = adapter.getCount() + 1;

            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem( position - 1 );

            position -= size;
        }

        // A position past the last row yields null.
        return null;
    }

    /**
     * @return total amount of views, from all of the adapters and all of their
     * items (and views of headers in particular).
     */
    public int getCount()
    {
        int total = 0;
        for (Adapter adapter : m_sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    /**
     * @return as this adapter performs exact rendering job on all of list adapters
     * inside of it, and each of them can have different amount of view types
     * this adapter will be incremental sum of data types of each of it's
     * components.
     */
    public int getViewTypeCount()
    {
        // Starts at 1 for the shared header type; children with 2 and 1 types give 4 in total.
        int total = 1;
        for (Adapter adapter : m_sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    /**
     * Get type of the view (including headers). View of different types cannot
     * be recycled for some purpose.
     */
    public int getItemViewType( int position )
    {
        int type = 1;
        for (Object section : m_sections.keySet())
        {
            Adapter adapter = m_sections.get( section );
            int size = adapter.getCount() + 1;

            if (position == 0)
                return 0;
            if (position < size)
                return type + adapter.getItemViewType( position - 1 );

            position -= size;
            // With children of 2 and 1 types, first-section rows get types 1-2 and second-section
            // rows get type 3.
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    /**
     * @return true if position is not header
     */
    public boolean isEnabled( int position )
    {
        // Header rows report type 0, so they cannot be selected or clicked.
        return getItemViewType( position ) != 0;
    }

    /**
     * Drawing of all the views will be delegated to underlying adapters of
     * this adapter. Headers don't need to be reused but other views will be
     * delegated to based on their type.
     */
    public View getView( int position, View convertView, ViewGroup parent )
    {
        int sectionnum = 0;
        for (Object section : m_sections.keySet())
        {
            Adapter adapter = m_sections.get( section );
            int size = adapter.getCount() + 1;

            if (position == 0)
            {
                // The header index equals the section index because headers were added in the same
                // order as the keys.
                View headerView = m_headers.getView(sectionnum, null, parent);
                if (sectionnum == 0 && m_dividerId != 0)
                    headerView.findViewById(m_dividerId).setVisibility(View.GONE);
                return headerView;
            }
            if (position < size)
                return adapter.getView( position - 1, null, parent );

            position -= size;
            sectionnum++;
        }

        return null;
    }

    /**
     * Removes all data from the SectionedListAdapter
     */
    public void clear()
    {
        // Both collections are cleared together so header indexes and sections stay aligned.
        m_headers.clear();
        m_sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId( int i )
    {
        // The id is just the flattened position.
        return i;
    }
}
