package com.solvolio.sync.client.database;

/** Represents a change to sync item identified by the item's {@link #getId()}. */
public final class SyncItemChange
{
	private String m_id;
	/**
	 * Defaults to the first declared kind; both constructors overwrite it.
	 */
	private SyncItemChangeKind m_kind = SyncItemChangeKind.values()[0];
	private Object m_hint;

	/** Constructs an instance for a change of the specified {@code id} and {@code kind}. */
	public SyncItemChange(String id, SyncItemChangeKind kind)
	{
		this(id, kind, null);
	}

	/** Constructs an instance for a change of the specified {@code id}, {@code kind} and provides additional {@code hint} for the change. */
	public SyncItemChange(String id, SyncItemChangeKind kind, Object hint)
	{
		m_id = id;
		m_kind = kind;
		m_hint = hint;
	}

	/** Identifier of the changed sync item. */
	public String getId()
	{
		return m_id;
	}

	/** Kind of the change. */
	public SyncItemChangeKind getKind()
	{
		return m_kind;
	}

	/** Optional additional hint for the change. */
	public Object getHint()
	{
		return m_hint;
	}
}
