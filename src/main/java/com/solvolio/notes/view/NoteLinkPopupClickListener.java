/*
 * Click listener that captures a popup, its window, a navigation request and a section choice, and
 * on click passes them with the clicked view to NoteLinkPopup's static split-option handler.
 */
package com.solvolio.notes.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest;

public final class NoteLinkPopupClickListener implements View.OnClickListener {
    public final Activity activity;
    public final PopupWindow popupWindow;
    public final int numberOfSections;
    public final ResourcePanelNavigationRequest request;
    public final NoteLinkPopup popup;
    public final int sectionNumber;

    public NoteLinkPopupClickListener(Activity activity, PopupWindow popupWindow, int numberOfSections, ResourcePanelNavigationRequest request, NoteLinkPopup popup, int sectionNumber) {
        this.activity = activity;
        this.popupWindow = popupWindow;
        this.numberOfSections = numberOfSections;
        this.request = request;
        this.popup = popup;
        this.sectionNumber = sectionNumber;
    }

    @Override
    public final void onClick(View view) {
        // The fields are fixed at construction, so each listener always reports the same section
        // and request.
        NoteLinkPopup.onSplitOptionClicked(activity, popupWindow, numberOfSections, request, popup, sectionNumber, view);
    }
}
