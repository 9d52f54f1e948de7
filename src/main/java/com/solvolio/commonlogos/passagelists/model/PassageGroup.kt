/*
 * Bundles passage items under a title, with equality and hashing over both the title and the
 * ordered item list.
 */
package com.solvolio.commonlogos.passagelists.model

class PassageGroup(
	val title: String,
	val items: List<PassageData>
) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is PassageGroup) return false

		if (title != other.title) return false
		// List equality checks elements in order, so it depends on PassageData.equals.
		if (items != other.items) return false

		return true
	}

	override fun hashCode(): Int {
		var result = title.hashCode()
		result = 31 * result + items.hashCode()
		return result
	}

	override fun toString(): String {
		return "PassageGroup(title=$title, items=$items)"
	}
}
