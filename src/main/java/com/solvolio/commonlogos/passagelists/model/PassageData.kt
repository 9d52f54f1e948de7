/*
 * Holds one passage as a data type reference, a title and an optional body. Equality, hashing and
 * the string form each cover all three fields. Because the fields are var, changing one alters
 * equals and hashCode results.
 */
package com.solvolio.commonlogos.passagelists.model

import com.solvolio.datatypes.IDataTypeReference

class PassageData(
	var dataType: IDataTypeReference,
	var title: String,
	var body: String?
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is PassageData) return false

		if (dataType != other.dataType) return false
		if (title != other.title) return false
		if (body != other.body) return false

		return true
	}

	override fun hashCode(): Int {
		var result = dataType.hashCode()
		result = 31 * result + title.hashCode()
		// A null body adds 0, so equal non-null fields with null bodies hash alike.
		result = 31 * result + (body?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "PassageData(dataType=$dataType, title=$title, body=$body)"
	}
}
