package com.solvolio.notes.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;

/**
 * Captures the state a popup link click needs, and passes it on together with the clicked view.
 */
public final class NoteLinkPopupClickListener implements View.OnClickListener {
    public final Activity activity;
    public final PopupWindow popupWindow;
    public final int index;
    public final ResourcePanelNavigationRequest request;
    public final NoteLinkPopup popup;
    public final int position;

    public NoteLinkPopupClickListener(Activity activity, PopupWindow popupWindow, int index, ResourcePanelNavigationRequest request, NoteLinkPopup popup, int position) {
        this.activity = activity;
        this.popupWindow = popupWindow;
        this.index = index;
        this.request = request;
        this.popup = popup;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        NoteLinkPopup.onSplitOptionClicked(activity, popupWindow, index, request, popup, position, view);
    }
}
