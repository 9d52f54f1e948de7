package com.solvolio.commonlogos.reports

/**
 * Answers a request from the reports web component with its JSON, or with a failure.
 */
internal typealias ResponseHandler = (Result<String?>) -> Unit
