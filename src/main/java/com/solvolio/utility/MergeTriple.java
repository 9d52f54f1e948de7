package com.solvolio.utility;

/**
 * Triple for 3-way merge operation.
 */
public final class MergeTriple<TObject> {

	/**
	 * Fields are final; the triple itself never changes, but the objects it holds are not copied.
	 */
	private final TObject m_original;

	private final TObject m_newer;

	private final TObject m_older;

	/**
	 * Constructor.
	 * @param original Original object.
	 * @param newer Newer object.
	 * @param older Older object.
	 */
	public MergeTriple(TObject original, TObject newer, TObject older) {
		this.m_original = original;
		this.m_newer = newer;
		this.m_older = older;
	}

	/**
	 * Gets the original object.
	 * @return Original object.
	 */
	public TObject getOriginal() {
		return this.m_original;
	}

	/**
	 * Gets the newer object.
	 * @return Newer object.
	 */
	public TObject getNewer() {
		return this.m_newer;
	}

	/**
	 * Gets the older object.
	 * @return Older object.
	 */
	public TObject getOlder() {
		return this.m_older;
	}
}
