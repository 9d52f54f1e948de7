/*
 * Feeds search reference ranges to an Android list view in a fixed order: one all-references entry
 * at position 0, then the user-defined ranges, then the predefined non-hidden Bible ranges.
 * refreshAllReferenceRanges rebuilds that order after construction, removal or adding, and the
 * position helpers depend on it. getView fills a recycled row with a range's title and rendered
 * references, and getSelectedRangeURL turns a range into a URL parameter qualified by the data
 * type name.
 */
package com.solvolio.commonlogos.search.referencerange;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleDataType;
import com.solvolio.digitallibrary.search.SearchType;
import com.solvolio.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReferenceRangeAdapter extends ArrayAdapter<ReferenceRange> {
    private final LayoutInflater m_inflater;
    private ReferenceRange m_allReferences;
    private List<? extends ReferenceRange> m_userDefinedRanges;
    /**
     * Static, so every adapter instance shares one data type and one predefined-range source.
     */
    private static final IBibleDataType m_preferredDataType = CommonDataTypes.getInstance().getBibleDataType();
    private static PredefinedBibleReferenceRanges m_predefinedRanges = new PredefinedBibleReferenceRanges(m_preferredDataType);
    private static final String TAG = ReferenceRangeAdapter.class.toString();

    @SuppressWarnings("ResourceType")
    public ReferenceRangeAdapter(Context context, SearchType searchType) {
        super(context, R.layout.reference_range_list_item, new ArrayList<ReferenceRange>(5));
        m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The all-references entry has a null reference list and a title chosen from the search
        // type, which updateMaxRangeTitle can swap later.
        m_allReferences = new CollectionReferenceRange(getTitleForMaxRange(searchType), null, false);
        m_userDefinedRanges = ReferenceRangeManager.getInstance().getUserDefinedReferenceRanges();

        refreshAllReferenceRanges();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Only a freshly inflated row gets a ViewHolder; recycled rows reuse the one stored in
        // their tag, so the two findViewById lookups run once per row view.
        if (view == null) {
            view = m_inflater.inflate(R.layout.reference_range_list_item, null);

            ViewHolder vh = new ViewHolder();
            vh.title = (TextView)view.findViewById(R.id.range_title);
            vh.details = (TextView)view.findViewById(R.id.range_description);
            view.setTag(vh);
        }

        ViewHolder holder = (ViewHolder)view.getTag();
        ReferenceRange item = getItem(position);
        holder.title.setText(item.getDisplayableTitle());

        String details = item.getRenderedReferences();

        // Empty details use GONE rather than INVISIBLE so the row reserves no space for them; a
        // recycled row has to be set VISIBLE again in the other branch.
        if (StringUtility.isNullOrEmpty(details)) {
            holder.details.setVisibility(View.GONE);
        } else {
            holder.details.setText(details);
            holder.details.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Returns the range's URL parameter string qualified by the preferred data type name.
     *
     * @return The qualified URL parameter, or null if the range has none.
     */
    public static String getSelectedRangeURL(ReferenceRange referenceRange) {
        String result = null;

        if (referenceRange != null) {
            String urlParameter = referenceRange.getUrlParameterString();
            if (!Strings.isNullOrEmpty(urlParameter)) {
                String dataTypeName = m_preferredDataType.getName();
                String bookNameWithPrefix = dataTypeName;
                String bookNameSuffix = null;

                if (bookNameWithPrefix.startsWith("bible")) {
                    // split off the part after "+"
                    int plusSymbolIndex = bookNameWithPrefix.indexOf("+");
                    if (plusSymbolIndex > 0) {
                        bookNameSuffix = bookNameWithPrefix.substring(plusSymbolIndex + 1);
                        bookNameWithPrefix = bookNameWithPrefix.substring(0, plusSymbolIndex);
                    }

                    // capitalized name + upper-cased suffix
                    StringBuilder sb = new StringBuilder();
                    sb.append(bookNameWithPrefix.substring(0, 1).toUpperCase(Locale.US));
                    sb.append(bookNameWithPrefix.substring(1));
                    if (bookNameSuffix != null) {
                        sb.append(bookNameSuffix.toUpperCase(Locale.US));
                    }
                    dataTypeName = sb.toString();
                }
                result = dataTypeName + "." + urlParameter;
            }
        }

        return result;
    }

    /**
     * Clearing first means repeated calls never duplicate entries; each call asks the predefined
     * source for its ranges again.
     */
    public void refreshAllReferenceRanges() {
        // Clear and re-add everything
        clear();
        add(m_allReferences);

        for (ReferenceRange userRange : m_userDefinedRanges) {
            add(userRange);
        }
        for (ReferenceRange ranges : m_predefinedRanges.searchableReferenceRanges()) {
            add(ranges);
        }
    }

    /**
     * Relies on the order from refreshAllReferenceRanges: with 3 user-defined ranges, positions 1
     * to 3 return true, while 0 (all references) and 4 (the first predefined range) return false.
     */
    public boolean isPositionForUserDefinedRange(int position) {
        return position > 0 && position < m_userDefinedRanges.size() + 1;
    }

    /**
     * Linear scan over displayed titles. With duplicate titles the first one in list order wins,
     * and a null or unmatched title gives null.
     */
    public ReferenceRange getReferenceRangeByTitle(String title) {
        if (title != null) {
            for (int i = 0; i < this.getCount(); i++) {
                ReferenceRange refRange = getItem(i);
                if (refRange.getDisplayableTitle().equals(title))
                    return refRange;
            }
        }
        return null;
    }


    /**
     * The range is deleted from ReferenceRangeManager, removed from this adapter, and then the
     * whole list is rebuilt from the stored user-defined list and the predefined ranges.
     */
    public void remove(int position) {
        ReferenceRange rangeToDelete = getItem(position);
        ReferenceRangeManager.getInstance().deleteReferenceRange(rangeToDelete);
        super.remove(rangeToDelete);
        refreshAllReferenceRanges();
    }

    public void updateMaxRangeTitle(SearchType searchType) {
        m_allReferences.setTitle(getTitleForMaxRange(searchType));
    }

    public int setSelectedReferenceRange(ReferenceRange selectedItem, boolean addIfNotFound) {
        // A null selection maps to the all-references entry at 0. Otherwise
        // ArrayAdapter.getPosition looks the item up and returns -1 when it is absent.
        int position = selectedItem == null ? 0 : getPosition(selectedItem);

        if (position == -1) {
            Log.e(TAG, "Could not select referenceRange " + selectedItem);
            if (addIfNotFound) {
                if (selectedItem == null) {
                    throw new IllegalArgumentException("selectedItem must be non-null when addIfNotFound is true.");
                }
                Log.i(TAG, "Adding referenceRange " + selectedItem);
                ReferenceRangeManager.getInstance().addOrUpdateUserDefinedReferenceRange(selectedItem);
                // The position is read after the refresh, so a newly added range is found at its
                // place among the user-defined ranges.
                refreshAllReferenceRanges();
                position = getPosition(selectedItem);
            }

            // Using position 0 here assumes that "All References" is always the position 0.
            if (position == -1) {
                return 0;
            }
        }

        return position;
    }

    private String getTitleForMaxRange(SearchType searchType) {
        // SearchType.BIBLE gets the all-passages string; every other search type gets the
        // all-resource-text string.
        int resId = (searchType == SearchType.BIBLE) ? R.string.all_passages : R.string.all_resource_text;

        return getContext().getString(resId);
    }

    /**
     * Caches a row's two text views in the row's tag.
     */
    private class ViewHolder {
        TextView title;
        TextView details;
    }
}
