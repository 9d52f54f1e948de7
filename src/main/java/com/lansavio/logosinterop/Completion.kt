package com.lansavio.logosinterop

/**
 * Receives the outcome of an interop request: its data, or the failure.
 */
typealias Completion<T> = (Result<T>) -> Unit
