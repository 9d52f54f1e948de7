package com.solvolio.commonlogos.reports

import com.solvolio.commonlogos.reading.ReadingPanelArguments

/**
 * Reports panel arguments.
 *
 * @constructor Constructs a [ReportsPanelArguments].
 * @property reference A reference string or a list of reference strings if the [text] is null.
 * @property text Reference text, a reference string or a list of reference strings.
 * @property title Optional title of the report collection.
 * @property template Path to the report templates.
 */
class ReportsPanelArguments(val reference: String?, val text: String?, val title: String?, val template: String?) : ReadingPanelArguments() {
	/**
	 * Template is ignored here, so arguments carrying only a template still count as empty.
	 */
	fun isEmpty(): Boolean {
		return reference.isNullOrEmpty() && text.isNullOrEmpty() && title.isNullOrEmpty()
	}

	fun isNotEmpty(): Boolean {
		return !isEmpty()
	}

	/**
	 * Equality compares all four fields, including template, unlike isEmpty.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ReportsPanelArguments) return false

		if (reference != other.reference) return false
		if (text != other.text) return false
		if (title != other.title) return false
		if (template != other.template) return false

		return true
	}

	override fun hashCode(): Int {
		// Hash mixes the same four fields equals compares, with null hashing as 0, keeping equal
		// arguments equal in hash.
		var result = reference?.hashCode() ?: 0
		result = 31 * result + (text?.hashCode() ?: 0)
		result = 31 * result + (title?.hashCode() ?: 0)
		result = 31 * result + (template?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "ReportsPanelArguments(reference=$reference, text=$text, title=$title, template=$template)"
	}
}
