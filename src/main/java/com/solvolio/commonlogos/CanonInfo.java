/*
 * Maps a canonical book number to the section of the Bible it belongs to, using the numbering the
 * inline comments name: 1 to 39 for the Old Testament, 40 to 60 for the Apocrypha and 61 to 87 for
 * the New Testament.
 */
package com.solvolio.commonlogos;

public class CanonInfo {
	public static enum Section { PENTATEUCH, HISTORYOT, POETRY, 
		MAJORPROPHETS, MINORPROPHETS, APOCRYPHA, 
		GOSPELS, HISTORYNT, PAULINELETTERS, GENERALEPISTLES, APOCALYPSE, NONE}

	/**
	 * Lamentations (25) sits between Jeremiah (24) and Ezekiel (26), so it is tested alone and the
	 * major prophets span two ranges: 25 gives POETRY, 26 gives MAJORPROPHETS. Zero, negative
	 * numbers and anything above 87 give NONE.
	 */
	public static Section getCanonicalSectionFromCanonicalBookNumber(int bookNumber) {
		if (1<=bookNumber && bookNumber <= 5) { return Section.PENTATEUCH; } // Genesis - Deuteronomy
		if (6<=bookNumber && bookNumber <= 17) { return Section.HISTORYOT; } // Joshua - Esther
		if (18<=bookNumber && bookNumber <= 22) { return Section.POETRY; } // Job - Song of Songs
		if (bookNumber == 25) { return Section.POETRY; } // Lamentations
		if (23<=bookNumber && bookNumber <= 24) { return Section.MAJORPROPHETS; } // Isaiah - Jeremiah
		if (26<=bookNumber && bookNumber <= 27) { return Section.MAJORPROPHETS; } // Ezekiel & Daniel
		if (28<=bookNumber && bookNumber <= 39) { return Section.MINORPROPHETS; } // Hosea - Malachi
		if (40<=bookNumber && bookNumber <= 60) { return Section.APOCRYPHA; }
		if (61<=bookNumber && bookNumber <= 64) { return Section.GOSPELS; } // Matthew - John
		if (bookNumber == 65) { return Section.HISTORYNT; } // Acts
		if (66<=bookNumber && bookNumber <= 78) { return Section.PAULINELETTERS; } // Romans - Philemon
		if (79<=bookNumber && bookNumber <= 86) { return Section.GENERALEPISTLES; } // Hebrews - Jude
		if (bookNumber == 87) { return Section.APOCALYPSE; } // Revelation
		return Section.NONE;
	}

}
