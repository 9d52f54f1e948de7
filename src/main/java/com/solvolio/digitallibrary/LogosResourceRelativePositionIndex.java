/*
 * Maps a fractional position in a resource to the nearest preceding entry of a prebuilt index and
 * returns either a resource position created from that entry's indexed offset or the entry's
 * title. Both lookups share getClosestIndex, which binary searches the array by
 * relativeResourcePosition and so needs it sorted ascending. An empty index yields null for
 * positions and "" for titles.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

import com.solvolio.utility.WorkState;

import java.util.Arrays;
import java.util.Comparator;

public final class LogosResourceRelativePositionIndex extends ResourceRelativePositionIndex
{
    private static final String TAG = LogosResourceRelativePositionIndex.class.getName();

    private final Resource m_resource;

    private RelativePositionIndexData[] m_index;

    /**
     * Rejects null arguments; the array reference is stored as given.
     */
    LogosResourceRelativePositionIndex(Resource resource, RelativePositionIndexData[] index)
    {
        if (resource == null)
        {
            throw new IllegalArgumentException("resource");
        }

        if (index == null)
        {
            throw new IllegalArgumentException("index");
        }

        m_resource = resource;
        m_index = index;
    }

    @Override
    public ResourcePosition getPosition(float relativePosition, WorkState cancellationState)
    {
        ResourcePosition position = null;

        if (m_index.length != 0)
        {
            int index = getClosestIndex(relativePosition);
            // Creation may also return null, which is logged below.
            position = m_resource.createPositionFromIndexedOffset(m_index[index].indexedOffset, cancellationState);
        }

        if (position == null)
        {
            Log.w(TAG, "Failed to convert relative position to absolute position");
        }

        return position;
    }

    @Override
    public String getRelativePositionTitle(float relativePosition)
    {
        if (m_index.length != 0)
        {
            int index = getClosestIndex(relativePosition);
            return m_index[index].title;
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the index of the entry equal to relativePosition, or else of the last entry below
     * it, clamped to 0. For values 0.0, 0.25, 0.5: 0.3 has insertion point 2, the search returns
     * -3, and -(-3)-2 gives 1 (0.25); 0.9 gives 2; -0.1 gives -1, clamped to 0.
     */
    private int getClosestIndex(float relativePosition) {
        RelativePositionIndexData searchKey = new RelativePositionIndexData();
        searchKey.relativeResourcePosition = relativePosition;

        int bsearchResult = Arrays.binarySearch(m_index, searchKey, new Comparator<RelativePositionIndexData>() {
            @Override
            public int compare(RelativePositionIndexData lhs, RelativePositionIndexData rhs) {
                if (lhs.relativeResourcePosition == rhs.relativeResourcePosition) {
                    return 0;
                }

                return lhs.relativeResourcePosition > rhs.relativeResourcePosition ? 1 : -1;
                }
        });

        if (bsearchResult >= 0) {
            return bsearchResult;
        } else {
            // -bsearchResult-1 is the insertion point; subtracting one more selects the entry just
            // before it.
            int insertionIndex = -bsearchResult - 2;
            // Special case: if relativePosition is smaller than each value in m_index, the insertion index is -1.
            // Clamp it to 0 so it doesn't go out of bounds.
            if (insertionIndex == -1) {
                insertionIndex = 0;
            }
            return insertionIndex;
        }
    }
}
