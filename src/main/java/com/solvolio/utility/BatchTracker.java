/*
 * Splits an iterable into consecutive batches, starting a new one whenever the next item would
 * break the count limit or the summed-size limit. The caller's BatchTrackerImpl supplies item
 * sizes and creates every collection. batch resets the running totals, and startsNewBatch updates
 * them for each item, so one tracker must not run two batch calls at once.
 */
package com.solvolio.utility;

import java.util.Collection;

/**
 * Creates batches of objects limited by item count and total item size.
 */
public final class BatchTracker<T> {
    private final BatchTrackerImpl<T> m_factory;
    private final int m_maxCountPerBatch;
    private final int m_maxSizePerBatch;

    /**
     * Running count and size of the batch being filled; they are meaningful only during a batch
     * call.
     */
    private int m_countInThisBatch;
    private Integer m_sizeInThisBatch;

    public BatchTracker(int maxCountPerBatch, int maxSizePerBatch, BatchTrackerImpl<T> factory) {
        if (maxCountPerBatch < 0)
            throw new IllegalArgumentException("maxCountPerBatch cannot be negative.");
        if (maxSizePerBatch < 0)
            throw new IllegalArgumentException("maxSizePerBatch cannot be negative.");

        m_maxCountPerBatch = maxCountPerBatch;
        m_maxSizePerBatch = maxSizePerBatch;
        m_factory = factory;
    }

    /**
     * Creates a list of batches of items from the provided iterator.
     */
    public Collection<Collection<T>> batch(Iterable<T> itemsToSubmit) {
        m_countInThisBatch = 0;
        m_sizeInThisBatch = 0;
        Collection<Collection<T>> batches = m_factory.createBatches();
        Collection<T> currentBatch = m_factory.createBatch();
        for (T item : itemsToSubmit) {
            // The first item of a batch is always accepted, so an item larger than maxSizePerBatch
            // still gets a batch of its own.
            if (startsNewBatch(item)) {
                // currentBatch is empty only on the first item, which always starts a batch; the
                // check keeps that empty initial collection out of the result.
                if (!currentBatch.isEmpty())
                    batches.add(currentBatch);
                currentBatch = m_factory.createBatch();
                currentBatch.add(item);
            }
            else {
                currentBatch.add(item);
            }
        }

        // Only a non-empty last batch is added.
        if (!currentBatch.isEmpty()) batches.add(currentBatch);

        return batches;
    }

    private boolean startsNewBatch(T item) {
        boolean isNewBatch;
        int sizeOfItem = m_factory.getSize(item);

        // A negative size would lower the running total and let a batch pass its limit.
        if (sizeOfItem < 0) {
            throw new UnsupportedOperationException("Item size cannot be negative.");
        }

        // Limits of 3 items and size 10 with item sizes 4, 5, 2: 4 starts a batch, 5 fits (4 <=
        // 10-5) and brings the total to 9, and 2 fails (9 > 8), so it starts a new batch.
        if (m_countInThisBatch != 0
                && m_countInThisBatch <= m_maxCountPerBatch - 1
                && m_sizeInThisBatch <= m_maxSizePerBatch - sizeOfItem) {
            isNewBatch = false;
            m_countInThisBatch += 1;
            m_sizeInThisBatch += sizeOfItem;
        }
        else {
            isNewBatch = true;
            m_countInThisBatch = 1;
            m_sizeInThisBatch = sizeOfItem;
        }
        return isNewBatch;
    }

    /**
     * Allows classes to manage object creation and the size of each item, if
     * desired.
     */
    public interface BatchTrackerImpl<T> {
        int getSize(T item);
        Collection<Collection<T>> createBatches();
        Collection<T> createBatch();
    }
}
