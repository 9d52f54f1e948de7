package com.solvolio.digitallibrary;

public final class VerseMapChapterEntryData {
	/** The number of the chapter. */
	public String number;

	/** The number of the first verse of the chapter. */
	public int firstVerse;

	/** The number of the last verse of the chapter. */
	public int lastVerse;

	/** The relative position of the chapter. */
	public float relativePosition;
}
