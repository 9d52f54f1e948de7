/*
 * Backs the range builder's list with the references collected so far, plus one extra last row
 * that acts as the add-reference button. The count is one more than the number of references, and
 * getItem returns null for that extra row. addBibleReference appends a reference and notifies the
 * list, so the button row moves down one place.
 */
package com.solvolio.commonlogos.search.referencerange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.R;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;

import java.util.List;

public class ReferenceRangeBuilderAdapter extends BaseAdapter {
    private List<IDataTypeReference> m_references = Lists.newArrayList();
    private final LayoutInflater m_inflater;

    public ReferenceRangeBuilderAdapter(Context context) {
        m_inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return m_references.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position < m_references.size()) {
            return m_references.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are plain TextViews, so a recycled row is cast directly instead of being looked up.
        TextView textView = (TextView)convertView;
        if (convertView == null) {
            textView = (TextView)m_inflater.inflate(R.layout.reference_range_builder_list_item, null);
        }

        if (position == m_references.size()) {
            textView.setText(R.string.add_reference);
        } else {
            textView.setText(m_references.get(position).renderCurrentLocalePlainText());
        }

        return textView;
    }

    public void addBibleReference(IBibleReference reference) {
        m_references.add(reference);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so later additions show up in whatever holds it.
     */
    public List<? extends IDataTypeReference> getReferences() {
        return m_references;
    }

    public int getAddRangeButtonPosition() {
        return m_references.size();
    }
}
