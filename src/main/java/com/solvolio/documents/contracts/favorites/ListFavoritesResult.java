/*
 * Returns a favorites listing: the top-level items, each of which may nest children, plus a
 * lastModifiedDate that is 0 unless set.
 */
package com.solvolio.documents.contracts.favorites;

import java.util.Collection;

public class ListFavoritesResult
{
    private Collection<FavoritesItem> items;

    public final Collection<FavoritesItem> getItems() {
        return items;
    }

    public final void setItems(Collection<FavoritesItem> value) {
        items = value;
    }

    private long lastModifiedDate;

    public final long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public final void setLastModifiedDate(long value) {
        lastModifiedDate = value;
    }
}
