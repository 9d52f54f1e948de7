/*
 * Records which document ids of one kind were added, modified or deleted, and carries them across
 * an Intent as a Parcelable. writeToParcel writes the kind's name and then the three lists. The
 * private Parcel constructor reads them back in that same order, resolving the name to a
 * DocumentKind through the document manager from CommonLogosServices.
 */
package com.solvolio.commonlogos.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;

import java.util.List;

/**
 * Collects the ids of the documents of one kind that changed. The lists are mutable: the
 * producer adds ids to them before raising the change.
 */
public final class DocumentSyncChangeLog implements IDocumentSyncChangeLog
{
	private final DocumentKind m_documentKind;
	private final List<String> m_addedItemIds;
	private final List<String> m_modifiedItemIds;
	private final List<String> m_deletedItemIds;

	public DocumentSyncChangeLog(DocumentKind documentKind)
	{
		m_documentKind = documentKind;
		m_addedItemIds = Lists.newArrayList();
		m_modifiedItemIds = Lists.newArrayList();
		m_deletedItemIds = Lists.newArrayList();
	}

	/**
	 * The kind is parcelled by name and looked up again in the document manager.
	 */
	private DocumentSyncChangeLog(Parcel in)
	{
		// Reads must follow writeToParcel's order: the kind name, then the added, modified and
		// deleted ids.
		String kindName = in.readString();
		DocumentManagerBase documentManager = CommonLogosServices.getDocumentManager();
		// A null name, or no document manager in the receiving process, leaves the kind null
		// instead of failing.
		m_documentKind = (kindName != null && documentManager != null) ? documentManager.getDocumentKind(kindName) : null;
		// createStringArrayList builds a new ArrayList, so the unparcelled lists are mutable like
		// the originals.
		m_addedItemIds = in.createStringArrayList();
		m_modifiedItemIds = in.createStringArrayList();
		m_deletedItemIds = in.createStringArrayList();
	}

	@Override
	public DocumentKind getDocumentKind()
	{
		return m_documentKind;
	}

	@Override
	public List<String> getAddedItemIds()
	{
		return m_addedItemIds;
	}

	@Override
	public List<String> getModifiedItemIds()
	{
		return m_modifiedItemIds;
	}

	@Override
	public List<String> getDeletedItemIds()
	{
		return m_deletedItemIds;
	}

	public boolean hasChanges()
	{
		// A fresh log has three empty lists and so reports no changes.
		return !m_addedItemIds.isEmpty() || !m_modifiedItemIds.isEmpty() || !m_deletedItemIds.isEmpty();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// A null kind is written as a null string, which the reader turns back into a null kind.
		dest.writeString(m_documentKind != null ? m_documentKind.getName() : null);
		dest.writeStringList(m_addedItemIds);
		dest.writeStringList(m_modifiedItemIds);
		dest.writeStringList(m_deletedItemIds);
	}

	public static final Parcelable.Creator<DocumentSyncChangeLog> CREATOR = new Parcelable.Creator<DocumentSyncChangeLog>()
	{
		@Override
		public DocumentSyncChangeLog createFromParcel(Parcel in)
		{
			return new DocumentSyncChangeLog(in);
		}

		@Override
		public DocumentSyncChangeLog[] newArray(int size)
		{
			return new DocumentSyncChangeLog[size];
		}
	};
}
