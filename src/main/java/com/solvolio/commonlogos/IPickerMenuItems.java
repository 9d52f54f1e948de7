/*
 * Contract for adding items to an options menu and handling their selection.
 */
package com.solvolio.commonlogos;

import android.view.Menu;
import android.view.MenuItem;

public interface IPickerMenuItems
{
    void createOptionsMenu(Menu menu);

    boolean optionsItemSelected(MenuItem item);

}
