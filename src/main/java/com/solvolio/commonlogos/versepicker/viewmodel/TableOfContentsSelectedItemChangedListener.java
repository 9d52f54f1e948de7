/*
 * Callback reporting the id and title of an updated table-of-contents selection.
 */
package com.solvolio.commonlogos.versepicker.viewmodel;

public interface TableOfContentsSelectedItemChangedListener
{
    void tableOfContentsSelectedItemUpdated(String itemId, String selectedItemTitle);
}
