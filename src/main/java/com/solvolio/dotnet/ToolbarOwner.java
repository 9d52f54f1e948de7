/*
 * Lets a holder hand out the Toolbar it hosts.
 */
package com.solvolio.dotnet;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarOwner {
    Toolbar getToolbar();
}
