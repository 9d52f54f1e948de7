/*
 * Callbacks a selection handle uses to report drags and moves in container coordinates, plus the
 * parent group that hosts handles and the context used to create them.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.view.ViewGroup;

public interface ISelectionControllerView
{
    void onCursorHandleMoved(float xOnScreen, float yOnScreen);

    void onSelectionStartHandleMoved(float xOnScreen, float yOnScreen);

    void onSelectionEndHandleMoved(float xOnScreen, float yOnScreen);

    void onHandleDraggingStarted(float xOnScreen, float yOnScreen);

    void onHandleDraggingStopped(float xOnScreen, float yOnScreen);

    ViewGroup getParentView();

    Context getContext();
}
