/*
 * Declares the document manager's abstract operations over documents, their infos and kinds and
 * the active document of each kind, and implements only the change notification.
 * raiseDocumentsChanged wraps an IDocumentSyncChangeLog in an intent and sends it through
 * LocalBroadcastManager with the application context. It therefore needs no activity, and the
 * broadcast stays inside the app's process.
 */
package com.solvolio.commonlogos.documents;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.utility.android.ApplicationUtility;

import java.util.List;
import java.util.Map;

/**
 * Manages the user's documents. The Java DocumentManager (reading plans) and the managed side's
 * wrapper both extend it.
 */
public abstract class DocumentManagerBase
{
	public abstract Document makeNewDocument(DocumentKind documentKind);

	public abstract IDocumentInfo getDocumentInfo(String documentId);

	public abstract List<IDocumentInfo> getAllDocumentInfos();

	public abstract List<IDocumentInfo> getDocumentInfos(DocumentKind documentKind);

	public abstract IDocumentInfo getActiveDocumentInfo(DocumentKind documentKind);

	public abstract void setActiveDocumentInfo(DocumentKind documentKind, String documentId);

	public abstract IDocumentInfo findOrCreateDocumentInfo(String existingDocumentTitle, String alternateTitle, DocumentKind documentKind);

	public abstract IDocumentInfo findDocumentInfo(String documentTitle, String alternateTitle, DocumentKind documentKind);

	public abstract void addOrActivateDocument(String title, DocumentKind documentKind);

	public abstract void deleteDocument(IDocumentInfo documentInfo);

	public abstract String generateUniqueDocumentTitle(String title, String documentId, DocumentKind documentKind);

	public abstract void saveDocument(Document document);

	public abstract void createOrUpdateDocument(DocumentKind documentKind, String documentName, String documentTitle, String ownerId);

	public abstract void addPreexistingDocuments(DocumentKind documentKind, Map<String, String> documentIdsToTitles);

	public abstract DocumentKindManager getDocumentKindManager(DocumentKind documentKind);

	public abstract DocumentKind getDocumentKind(String docKindName);

	/**
	 * Tells the app's receivers that documents changed: a local "DocumentManager.ACTION_DOCUMENTS_CHANGED"
	 * broadcast carrying the change log.
	 */
	public void raiseDocumentsChanged(IDocumentSyncChangeLog changeLog)
	{
		// Receivers must register for exactly this action string to hear the change.
		Intent intent = new Intent("DocumentManager.ACTION_DOCUMENTS_CHANGED");
		// putExtra accepts the log because IDocumentSyncChangeLog extends Parcelable; receivers
		// read it back under this same key with getParcelableExtra.
		intent.putExtra("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG", changeLog);

		// LocalBroadcastManager delivers asynchronously, so this returns before any receiver has
		// seen the change.
		LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent);
	}
}
