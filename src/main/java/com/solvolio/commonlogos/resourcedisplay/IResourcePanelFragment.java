/*
 * A reading panel fragment that also exposes its ResourcePanelDisplay.
 */
package com.solvolio.commonlogos.resourcedisplay;

import androidx.fragment.app.Fragment;

public interface IResourcePanelFragment extends IReadingPanelFragment
{
    @Override
    Fragment getFragment();

    ResourcePanelDisplay getPanelDisplay();
}
