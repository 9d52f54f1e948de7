/*
 * Callback contract for link and selection actions raised from a resource display panel. It
 * extends the general link listener with factbook links, popup note editing, and note or clipping
 * creation from a selection.
 */
package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.commonlogos.LinkListener;
import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.digitallibrary.ResourceDisplayRegion;

public interface ResourcePanelDisplayLinkListener extends LinkListener
{	
	void onFactbookLinkClicked(String reference);
	
	void onPopupFactbookLinkNavigationOptionClicked(String factbookReference, OpenLocation openLocation);

	void onPopupNoteEditLinkClicked(IPopupNote popupNote);

	void onEditNoteSelection(SelectionModel.TextSelectionData selection);
	void onCreateNoteSelection(ResourceDisplayRegion selectedRegion);

	void onCreateClippingSelection(ResourceDisplayRegion selection);
}
