/*
 * Libronix data type whose name and URI code are both vp.
 */
package com.solvolio.datatypes;

public final class LibronixVolumePageDataType extends LibronixDataType {
	public LibronixVolumePageDataType() {
		super("vp");
	}
}
