/*
 * Exception that wraps a ServiceErrorDto, takes its message from that error and may hold an inner
 * exception. toString builds a multi-line report: the class name, the error chain formatted
 * recursively by getErrorString, the inner exception if one exists, and then the stack trace.
 */
package com.lansavio.facility

class ServiceException(
	val error: ServiceErrorDto,
	private val innerException: Exception? = null
) : Exception() {
	override val message get() = error.message

	override fun toString(): String {
		val sb = StringBuilder()
		sb.append(javaClass.canonicalName)
		sb.append(": ")
		sb.append(getErrorString())
		if (innerException !== null) {
			sb.appendLine()
			sb.append(" ---> " + innerException)
			sb.appendLine()
			sb.append("   --- End of inner exception stack trace ---")
		}
		stackTrace.toString()
		sb.appendLine()
		sb.append(stackTrace)

		return sb.toString()
	}

	/**
	 * Recurses through innerError and adds two spaces of indent per level; for example, message
	 * Bad with code X gives Bad (X), and the details and nested errors follow on indented lines.
	 */
	private fun getErrorString(indent: String = "", error: ServiceErrorDto = this.error): String {
		val sb = StringBuilder()
		error.message?.let { sb.append(it) }
		error.code?.let { sb.append(" ($it)") }
		error.details?.let {
			sb.appendLine()
			sb.append("$indent  Details: $it")
		}
		error.innerError?.let {
			sb.appendLine()
			sb.append("$indent  InnerError: " + getErrorString("$indent  ", it))
		}
		return sb.toString()
	}
}
