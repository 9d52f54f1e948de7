/*
 * Extends Parcelable so that DocumentManagerBase.raiseDocumentsChanged can put it in an intent
 * extra; all three id lists belong to the one kind that getDocumentKind returns.
 */
package com.solvolio.commonlogos.documents;

import android.os.Parcelable;

import java.util.List;

/**
 * The ids of the documents of one kind that were added, modified or deleted. It travels as the
 * extra "DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG" of the documents-changed broadcast.
 */
public interface IDocumentSyncChangeLog extends Parcelable
{
	DocumentKind getDocumentKind();

	List<String> getAddedItemIds();

	List<String> getModifiedItemIds();

	List<String> getDeletedItemIds();
}
